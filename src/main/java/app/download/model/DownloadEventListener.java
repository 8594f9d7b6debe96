/*
 * Callback interface for download lifecycle events: start, attachment of task info with optional
 * settings, progress with a percentage, success, failure, retry with a count, and pause.
 */
package app.download.model;

import app.download.share.ShareEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 下载事件回调
 */
public interface DownloadEventListener {
    void onStart();
    void onAttach(@NonNull DownloadTaskInfo downloadInfo, @Nullable ShareSettings downloadConfig);
    void onSuccess(ShareEvent file);
    void onProgress(ShareEvent progress, int percent);
    void onFailure(ShareEvent task);
    void onRetry(ShareEvent task, int retryCount);        // (任务, 重试次数)
    void onPause(ShareEvent task);       // 暂停任务

}
