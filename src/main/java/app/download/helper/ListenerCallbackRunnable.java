/*
 * A Runnable that holds a DownloadInfo and, when run, passes it to onFinish on the delegate of the
 * MainThreadListener it was built with.
 */
package app.download.helper;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ListenerCallbackRunnable implements Runnable {
    final MainThreadListener mainThreadListener;

    final DownloadInfo info;

    ListenerCallbackRunnable(
            MainThreadListener mainThreadListener,
            DownloadInfo downloadInfo) {
        this.mainThreadListener = mainThreadListener;
        this.info = downloadInfo;
    }

    @Override
    public void run() {
        mainThreadListener.delegate.onFinish(info);
    }
}
