/*
 * A Runnable that holds a DownloadInfo and, when run, forwards it to onFirstStart on the delegate
 * of the given MainThreadListener, on the executing thread.
 */
package app.download.helper;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ListenerStartRunnable implements Runnable {
    final MainThreadListener mainThreadListener;

    final DownloadInfo info;

    ListenerStartRunnable(
            MainThreadListener mainThreadListener,
                          DownloadInfo downloadInfo) {
        this.mainThreadListener = mainThreadListener;
        this.info = downloadInfo;
    }

    @Override
    public void run() {
        mainThreadListener.delegate.onFirstStart(info);
    }
}
