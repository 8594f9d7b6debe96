package com.nornenix.download.xx.download;

import java.io.File;

/**
 * What a DownloadManager download reports, on the main thread: the percentage done, then the
 * saved file.
 */
public interface DownloadProgressListener {

    void onProgress(String filePath, int progress);

    void onSuccess(File file);
}
