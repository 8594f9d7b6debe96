/*
 * Wraps one retry callback as a Runnable so MainThreadListener can post it to a handler; run()
 * calls the delegate's onRetry with the captured info.
 */
package app.download.io.stream.buffer.helper;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ForwardRetryRunnable implements Runnable {
    final MainThreadListener outer;
    final DownloadInfo info;

    ForwardRetryRunnable(MainThreadListener outer, DownloadInfo info) {
        this.outer = outer;
        this.info = info;
    }

    @Override
    public void run() {
        outer.delegate.onRetry(info);
    }
}
