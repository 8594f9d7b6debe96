/*
 * Builds the default executor for image work: a ThreadPoolExecutor with one core thread, an
 * unbounded queue and named threads from ImageThreadFactory.
 */
package lib.media.image.core.loader.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor的创建工厂，通过指定core size 和max size来指定需要的线程数量。
 * 空闲30秒后核心线程自动销毁。
 */

public class ExecutorFactory {

    private static final int CORE_POOL_SIZE = 1; //核心线程数
    private static final int MAX_POOL_SIZE = 2; //线程池最大线程数
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;//线程存活时间的时间单位
    private static final long KEEP_ALIVE_TIME = 30;//线程存活时间，表示一段时间

    /**
     * 创建默认线程池，可以开启一个核心线程，空闲超时后核心线程也会被销毁
     */
    public static ExecutorService create() {
        // ThreadPoolExecutor adds threads beyond the core count only when its queue refuses a
        // task, and this LinkedBlockingQueue has no bound, so tasks wait behind the single core
        // thread.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_UNIT,
                new LinkedBlockingQueue<Runnable>(),
                new ImageThreadFactory("default"));
        // Lets even the core thread exit after 30 idle seconds; the next submitted task starts a
        // new one.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
