/*
 * Extends the download event callbacks with one that delivers the library's DownloadInfo.
 */
package app.download.model;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * 带 DownloadInfo 的下载事件回调
 */
public interface DownloadInfoListener extends DownloadEventListener{
    void onInfo(DownloadInfo downloadInfo);
}
