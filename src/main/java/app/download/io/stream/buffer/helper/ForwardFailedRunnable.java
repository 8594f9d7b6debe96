/*
 * Wraps one failure callback as a Runnable so MainThreadListener can post it to a handler. Both
 * info and the exception are captured at construction and passed to the delegate's onFailed when
 * run.
 */
package app.download.io.stream.buffer.helper;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ForwardFailedRunnable implements Runnable {
    final MainThreadListener outer;
    final DownloadInfo info;
    /**
     * The exception given to the constructor, passed unchanged to onFailed.
     */
    final BaseException ErrorHandler;

    ForwardFailedRunnable(MainThreadListener outer, DownloadInfo info, BaseException e) {
        this.outer = outer;
        this.info = info;
        this.ErrorHandler = e;
    }

    @Override
    public void run() {
        outer.delegate.onFailed(info, ErrorHandler);
    }
}
