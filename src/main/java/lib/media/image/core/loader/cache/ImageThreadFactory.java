/*
 * Creates threads for the image executors inside a ThreadGroup named from the constructor
 * argument, numbering them from 1 per factory instance.
 */
package lib.media.image.core.loader.cache;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂，为创建的线程指定名字
 */

public class ImageThreadFactory implements ThreadFactory {

    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public ImageThreadFactory(@NonNull String name) {
        group = new ThreadGroup("tt_img_" + name);
    }

    @Override
    public Thread newThread(Runnable r) {
        // The thread name leaves out the factory name, so two factories can produce threads with
        // the same name.
        Thread thread = new Thread(group, r,
                "tt_img_" + threadNumber.getAndIncrement());
        // A new thread takes its daemon status from the thread that creates it; this forces every
        // worker to be non-daemon.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }
}
