/*
 * Wraps one warning callback as a Runnable so MainThreadListener can post it to a handler. Both
 * info and the exception are captured at construction and passed to the delegate's onWarn when
 * run.
 */
package app.download.io.stream.buffer.helper;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ForwardWarnRunnable implements Runnable {
    final MainThreadListener outer;
    final DownloadInfo info;
    /**
     * The exception given to the constructor, passed unchanged to onWarn.
     */
    final BaseException ErrorHandler;

    ForwardWarnRunnable(MainThreadListener outer, DownloadInfo info, BaseException e) {
        this.outer = outer;
        this.info = info;
        this.ErrorHandler = e;
    }

    @Override
    public void run() {
        outer.delegate.onWarn(info, ErrorHandler);
    }
}
