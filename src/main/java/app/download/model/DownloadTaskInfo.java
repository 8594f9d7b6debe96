/*
 * Read-only view of a download task: source and backup URLs, save path, verification data, byte
 * counts and progress, status flags, JSON extras and config, request headers, display metadata,
 * and links to a task record, share provider and share status.
 */
package app.download.model;

import app.download.io.stream.buffer.listener.DownloadTaskRecord;
import app.download.share.ShareProvider;
import app.download.share.ShareStatus;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载信息与配置（任务模型, 下载配置）
 */
public interface DownloadTaskInfo {
    List<String> getUrls();
    String getSavePath();
    boolean isOverwrite();
    boolean isResumable();
    String getEtag();
    String getMd5();
    long getTotalBytes();
    /**
     * Paired with getTotalBytes, whose value bounds the byte count reported here during a
     * transfer.
     */
    long getCurrentBytes();
    int getProgress();
    boolean isPaused();
    boolean isCompleted();
    boolean isVerified();
    boolean isFailed();
    String getErrorMessage();
    JSONObject getExtraJson();
    JSONObject getConfigJson();
    List<String> getBackupUrls();
    Map<String, String> getHeaders();
    int getRetryCount();
    String getTag();
    String getName();

    boolean isFinished();
    boolean isCancelled();
    /**
     * The only method taking an argument; it returns a DownloadTaskInfo carrying the tag rather
     * than acting as a plain getter.
     */
    DownloadTaskInfo withTag(String tag);
    String getTitle();
    String getMimeType();
    String getDescription();
    String getFileName();
    int getPriority();
    boolean isNotify();
    boolean isSilent();
    String getTempName();
    String getAppName();
    String getPackageName();
    int getErrorCode();
    long getStartTime();       // 获取任务开始时间

    DownloadTaskRecord getRecord();
    ShareProvider getShareProvider();

    ShareStatus getShareStatus();
}
