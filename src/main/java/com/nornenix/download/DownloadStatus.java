/*
 * Five states of a download: started, paused, failed, removed, finished.
 */
package com.nornenix.download;

public enum DownloadStatus {
    Started,
    Paused,
    Failed,
    Removed,
    Finished;
    private static final DownloadStatus[] VALUES = DownloadStatus.values();
}
