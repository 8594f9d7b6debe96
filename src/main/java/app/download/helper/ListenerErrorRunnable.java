/*
 * A Runnable that captures a DownloadInfo and a BaseException. When run, it passes both to
 * onRetryError on the given MainThreadListener's delegate, on whichever thread executes the
 * runnable.
 */
package app.download.helper;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

class ListenerErrorRunnable implements Runnable {
    final MainThreadListener mainThreadListener;

    final DownloadInfo info;

    final BaseException error;

    ListenerErrorRunnable(
            MainThreadListener mainThreadListener,
            DownloadInfo downloadInfo, BaseException errorInfo) {
        this.mainThreadListener = mainThreadListener;
        this.info = downloadInfo;
        this.error = errorInfo;
    }

    @Override
    public void run() {
        mainThreadListener.delegate.onRetryError(info, error);
    }
}
