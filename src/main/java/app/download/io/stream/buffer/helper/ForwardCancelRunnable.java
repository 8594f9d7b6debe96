/*
 * Wraps one cancel callback as a Runnable so MainThreadListener can post it to a handler; run()
 * reads the delegate from the listener and calls its onCancel.
 */
package app.download.io.stream.buffer.helper;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ForwardCancelRunnable implements Runnable {
    final MainThreadListener outer;
    final DownloadInfo info;

    ForwardCancelRunnable(MainThreadListener outer, DownloadInfo info) {
        this.outer = outer;
        this.info = info;
    }

    @Override
    public void run() {
        outer.delegate.onCancel(info);
    }
}
