/*
 * Reads an InputStream on a pool thread ahead of the consumer, passing fixed-size buffers between
 * two linked queues. The reader thread takes a free buffer, fills it with one stream read and
 * appends it to the filled queue. read() takes filled buffers in order, and the caller hands each
 * one back through recycle(), which puts it on the free queue. At most maxBuffers buffers exist,
 * so the reader blocks once every buffer is filled or still held by the caller. Each queue has its
 * own lock; close() stops the reader, and the reader thread closes the stream when it ends.
 */
package app.download.io.stream.buffer.reader;

import android.os.Process;

import app.download.io.stream.buffer.helper.DownloadSettingsUtils;

import com.ss.android.socialbase.downloader.downloader.$LLLLLLLLLLL_2;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.$1111111;
import com.ss.android.socialbase.downloader.f.p;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AsyncStreamReader implements StreamReader {
    private final InputStream stream;
    private final int bufferSize;
    private final int maxBuffers;

    /**
     * Each queue is a singly linked list through the $1111111111 field of its buffers. A cache
     * list holds a whole queue taken in one locked step, so the next takes need no lock.
     */
    private $1111111 filledHead, freeHead;
    private $1111111 filledTail, freeTail;
    private $1111111 filledCache, freeCache;
    /**
     * Counts the buffers created so far; it grows lazily and never goes above maxBuffers.
     */
    private int allocated;

    private volatile Future future;
    private volatile boolean finished;
    private volatile boolean closed;

    private volatile Throwable error;

    private final Object freeLock = new Object();
    private final Object filledLock = new Object();

    /**
     * Called from the constructor. readTask is already set at that point because field
     * initializers run before the constructor body.
     */
    private void startReader() throws Throwable {
        ExecutorService pool = $LLLLLLLLLLL_2.N();
        future = pool.submit(readTask);
    }

    private $1111111 obtainFreeBuffer() throws p, InterruptedException {
        $1111111 buffer = freeCache;

        // Only the reader thread touches freeCache, so this fast path skips the lock but still
        // stops once the reader is closed.
        if (buffer != null) {
            if (closed) {
                throw new p("");
            }

            freeCache = buffer.$1111111111;
            buffer.$1111111111 = null;

            return buffer;
        }

        synchronized (freeLock) {
            if (closed) {
                throw new p("");
            }

            if (freeHead != null) {
                buffer = freeHead;
            } else if (allocated < maxBuffers) {
                allocated++;
                buffer = new $1111111(bufferSize);
                return buffer;
            }

            while (buffer == null) {
                // Woken either by enqueueFree or by close(), which is why closed is checked again
                // after every wake.
                freeLock.wait();

                if (closed) {
                    throw new p("");
                }

                buffer = freeHead;
            }

            // Takes the whole free queue at once: the head is returned and the rest moves to
            // freeCache.
            freeCache = buffer.$1111111111;
            freeHead = freeTail = null;
            buffer.$1111111111 = null;

            return buffer;
        }
    }

    private void enqueueFree($1111111 buffer) {
        synchronized (freeLock) {
            if (freeTail == null) {
                freeHead = freeTail = buffer;
                // Only the first buffer into an empty queue notifies, since a waiter waits only
                // while the head is null.
                freeLock.notify();
            } else {
                freeTail.$1111111111 = buffer;
                freeTail = buffer;
            }
        }
    }

    private void enqueueFilled($1111111 buffer) {
        synchronized (filledLock) {
            if (filledTail == null) {
                filledHead = filledTail = buffer;
                filledLock.notify();
            } else {
                filledTail.$1111111111 = buffer;
                filledTail = buffer;
            }
        }
    }

    /**
     * Drains filledCache first, then takes the whole filled queue under the lock; filledCache is
     * used only through read().
     */
    private $1111111 dequeueFilled() throws BaseException, InterruptedException {
        $1111111 buffer = filledCache;

        if (buffer != null) {
            filledCache = buffer.$1111111111;
            buffer.$1111111111 = null;

            return buffer;
        }

        synchronized (filledLock) {
            if (filledHead != null) {
                buffer = filledHead;
            }

            while (buffer == null) {
                // Errors surface only after every filled buffer has been read, because this check
                // runs only when the queue is empty.
                if (finished) {
                    throwIfFailed();
                }

                filledLock.wait();
                buffer = filledHead;
            }

            filledCache = buffer.$1111111111;
            filledHead = filledTail = null;
            buffer.$1111111111 = null;

            return buffer;
        }
    }

    /**
     * Always throws. It throws 1068 when the reader stopped on the closed check in
     * obtainFreeBuffer. Otherwise it reports any error and throws 1069, which also happens after a
     * normal end if read() is called past the -1 buffer.
     */
    private void throwIfFailed() throws BaseException {
        if (error != null) {
            if (error instanceof p) {
                throw new BaseException(1068, "async reader closed!");
            } else {
                DownloadSettingsUtils.reportError(error, "async_read");
            }
        }

        throw new BaseException(1069, "async reader terminated!");
    }

    public AsyncStreamReader(InputStream stream, int bufferSize, int maxBuffers) throws Throwable {
        this.stream = stream;
        this.bufferSize = bufferSize;

        // Clamps the buffer count to the range 1 to 64, so 0 becomes 1 and 100 becomes 64.
        if (maxBuffers < 1) {
            maxBuffers = 1;
        } else if (maxBuffers > 64) {
            maxBuffers = 64;
        }

        this.maxBuffers = maxBuffers;

        startReader();
    }

    @Override
    public void recycle($1111111 buffer) {
        enqueueFree(buffer);
    }

    @Override
    public $1111111 read() throws BaseException, InterruptedException {
        return dequeueFilled();
    }

    @Override
    public void close() {
        synchronized (freeLock) {
            // Set under freeLock with a notify, so a reader blocked waiting for a free buffer
            // wakes and throws.
            closed = true;
            freeLock.notify();
        }

        Future f = future;

        if (f != null) {
            try {
                // Interrupts the reader thread if it is running. The reader's finally block still
                // closes the stream.
                f.cancel(true);
            } catch (Throwable ignore) {
            } finally {
                future = null;
            }
        }
    }

    private final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            try {
                while (true) {
                    $1111111 buffer = obtainFreeBuffer();
                    // Each buffer gets one read: $LLLLLLLLL holds the byte count, which may be
                    // less than bufferSize, or -1 at end of stream.
                    buffer.$LLLLLLLLL = stream.read(buffer.$1111111);

                    // The -1 buffer is queued too, so the consumer sees the end of stream.
                    enqueueFilled(buffer);

                    if (buffer.$LLLLLLLLL == -1) {
                        break;
                    }
                }
            } catch (Throwable e) {
                error = e;

                e.printStackTrace();
            } finally {
                // Marks the end under filledLock and notifies, so a consumer waiting on an empty
                // queue wakes and throws.
                synchronized (filledLock) {
                    finished = true;
                    filledLock.notify();
                }

                DownloadSettingsUtils.closeStream(stream);
            }
        }
    };
}
