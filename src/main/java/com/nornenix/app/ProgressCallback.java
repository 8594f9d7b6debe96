/*
 * Receives download progress as a percentage together with the raw byte counts.
 */
package com.nornenix.app;

public interface ProgressCallback {

    /**
     * 用于显示当前进度
     * @param percentage 进度 0 - 100
     */
    void onProgress(boolean isComplete, int percentage, long bytesRead, long totalBytes);
}
