/*
 * Callback receiving a DownloadInfo with its downloaded and total byte counts as ints.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadStatusListener {
	void onProgress(DownloadInfo info, int downloadedBytes, int totalBytes);
}
