/*
 * Wraps one extra-event callback as a Runnable that MainThreadListener posts. run() casts the
 * listener's delegate to DownloadListener, so the delegate must be one; MainThreadListener checks
 * this before posting.
 */
package app.download.io.stream.buffer.helper;

import app.download.io.stream.buffer.listener.DownloadListener;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ForwardExtraEventRunnable implements Runnable {
    final MainThreadListener outer;
    final DownloadInfo info;

    ForwardExtraEventRunnable(MainThreadListener outer, DownloadInfo info) {
        this.outer = outer;
        this.info = info;
    }

    @Override
    public void run() {
        ((DownloadListener) outer.delegate).onExtraEvent(info);
    }
}
