/*
 * Gives callers one place to query, start, pause, resume and remove download tasks. Nearly every
 * method forwards straight to DownloadHandlerRouter.getInstance() with its arguments unchanged,
 * while progress-listener and service lifecycle calls go to DownloaderFactory. Start methods
 * differ only in sink (MAIN, SUB, NOTIFICATION), in calling startTask, startTaskAsync or
 * startTaskWithFlag, and in the trailing boolean. Those taking a DownloadRequestKey return
 * silently when it is null. The two directory getters return null until the matching setter has
 * stored a non-empty path.
 */
package com.ss.android.socialbase.downloader.downloader;

import app.download.io.stream.buffer.constant.DownloadTaskSink;
import app.download.io.stream.buffer.listener.DownloadEventListener2;
import app.download.io.stream.buffer.listener.DownloadListener2;
import app.download.io.stream.buffer.listener.DownloadRequestKey;
import app.download.io.stream.buffer.listener.DownloadTaskCallback;
import app.download.io.stream.buffer.listener.DownloadTaskRecord;
import app.download.io.stream.buffer.util.BitFlagChecker;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.impls.DownloaderProvider;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;
import java.util.List;

/**
 * Facade over the DownloadHandlerRouter singleton and DownloaderFactory, except that batch pause
 * and resume go to DownloaderProvider's false handler; the only state it keeps is the save and temp
 * path strings.
 */
class DownloaderBase {

    /**
     * Both paths stay null until their setters store a non-empty value, and no lock guards them.
     */
    private String tempPath;
    private String savePath;
    
    /**
     * Ensure directory exists or create it
     */
    private File ensureDirectory(String path, boolean isDefaultPath) {
        // A null or empty path yields null without touching the file system.
        if (TextUtils.isEmpty(path)) return null;
        
        File dir = null;
        try {
            dir = new File(path);
            if (!dir.exists()) {
                // The mkdirs result is not checked, so the returned File can name a directory that
                // was never created.
                dir.mkdirs();
            } else if (!dir.isDirectory()) {
                // A regular file already sits at the path. For the save path (isDefaultPath true)
                // it is deleted and a directory is made in its place; for the temp path the result
                // is null. Example: if "/a/b" is a file, getDefaultSaveDirectory replaces it, but
                // getTempDirectory with the same value returns null.
                if (isDefaultPath) {
                    dir.delete();
                    dir.mkdirs();
                } else {
                    dir = null;
                }
            }
            return dir;
        } catch (Throwable t) {
            // Any exception from the file checks, such as a SecurityException, returns the File
            // built so far instead of propagating.
            return dir;
        }
    }

    public static DownloadTask createDownloadModel(Context context) {
        // Called only for its side effect: the first call runs DownloaderFactory.init(context) and
        // creates the singleton. The task returned is new and carries no settings.
        DownloadManager.getInstance(context);
        return new DownloadTask();
    }

    
    public DownloadStatusListener getProgressListener() {
        // Reads the listener held by DownloaderFactory, set through registerProgressListener, not
        // anything in the router.
        return DownloaderFactory.getStatusListener();
    }

    public List<DownloadInfo> queryDownloadInfos(String url) {
        // This is the same router call as queryTasksByUrl, so both return the same result for a
        // URL.
        return DownloadHandlerRouter.getInstance().queryInfosByUrl(url);
    }

    public boolean isDownloaded(int taskId) {
        // The check runs on the per-task handler the router picks for this id; resumeTask and
        // isTaskPaused also work this way.
        return DownloadHandlerRouter.getInstance().getHandlerForTask(taskId).isCompleted();
    }

    public boolean isAnyTaskRunning() {
        // isServiceIdle returns the exact negation of this.
        return DownloadHandlerRouter.getInstance().hasActiveTasks();
    }

    public void pauseAll() {
        // Pauses every task through the router's stopAll, whereas pauseTasks pauses a given list
        // through DownloaderProvider.
        DownloadHandlerRouter.getInstance().stopAll();
    }

    public void addTaskListener(DownloadTaskCallback callback) {
        DownloadHandlerRouter.getInstance().addTaskCallback(callback);
    }

    public void startSubTask(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        // Synchronous start into the SUB sink with the trailing flag false. startSubTaskAsync and
        // forceStartSubTask are the async forms, with false and true.
        DownloadHandlerRouter.getInstance().startTask(taskId, requestKey, DownloadTaskSink.SUB, false);
    }

    @Deprecated
    public void restartMainTask(int taskId) {
        // The restart methods are the only starts that pass a null key, and each passes the
        // trailing flag true.
        DownloadHandlerRouter.getInstance().startTask(taskId, null, DownloadTaskSink.MAIN, true);
    }

    public void stopTask(int taskId) {
        DownloadHandlerRouter.getInstance().pauseTask(taskId);
    }

    public void deleteTask(int taskId) {
        // removeTaskInfo makes the same removeTask call.
        DownloadHandlerRouter.getInstance().removeTask(taskId);
    }

    public int getTaskProgress(int taskId) {
        // Returns the router's getTaskStatus value for the id, not a byte count; getTaskSize gives
        // the downloaded bytes.
        return DownloadHandlerRouter.getInstance().getTaskStatus(taskId);
    }
    
    public List<DownloadInfo> queryTasksByUrl(String url) {
        return DownloadHandlerRouter.getInstance().queryInfosByUrl(url);
    }
    
    public boolean isServiceIdle() {
        return !DownloadHandlerRouter.getInstance().hasActiveTasks();
    }
    
    public boolean isTaskExisting(DownloadInfo task) {
        // Forwards to the router's isTaskDownloadable.
        return DownloadHandlerRouter.getInstance().isTaskDownloadable(task);
    }
    
    /**
     * Check task status
     */
    public boolean isTaskRunning(int taskId) {
        // serialized only while the flag is enabled
        if (BitFlagChecker.hasFlag(4194304)) {
            synchronized (this) {
                // Locks the same object as releaseService, so while the flag is set, a status
                // check cannot overlap a release on this instance.
                return DownloadHandlerRouter.getInstance().isTaskMarked(taskId);
            }
        } else {
            return DownloadHandlerRouter.getInstance().isTaskMarked(taskId);
        }
    }
    
    /**
     * Resume task
     */
    public void resumeTask(int taskId) {
        DownloadHandlerRouter.getInstance().getHandlerForTask(taskId).resumeTask(taskId);
    }
    
    public void registerDownloadListener(DownloadListener2 listener) {
        DownloadHandlerRouter.getInstance().addDownloadListener(listener);
    }
    
    public void startForegroundTask(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        DownloadHandlerRouter.getInstance().startTask(taskId, requestKey, DownloadTaskSink.MAIN, false);
    }
    
    public void startNotificationTask(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        DownloadHandlerRouter.getInstance().startTask(taskId, requestKey, DownloadTaskSink.NOTIFICATION, false);
    }
    
    @Deprecated
    public void restartNotificationTask(int taskId) {
        DownloadHandlerRouter.getInstance().startTask(taskId, null, DownloadTaskSink.NOTIFICATION, true);
    }
    
    @Deprecated
    public void restartSubTask(int taskId) {
        DownloadHandlerRouter.getInstance().startTask(taskId, null, DownloadTaskSink.SUB, true);
    }
    
    // Batch operations
    public void pauseTasks(List<String> taskIds) {
        // The false argument selects which DownloaderProvider instance receives the batch, and
        // resumeTasks uses the same one.
        DownloaderProvider.getInstance(false).pauseAll(taskIds);
    }
    
    public void resumeTasks(List<String> taskIds) {
        DownloaderProvider.getInstance(false).resumeAll(taskIds);
    }
    
    public void startMainTask(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        // Async counterpart of startForegroundTask: same MAIN sink and false flag, but sent
        // through startTaskAsync.
        DownloadHandlerRouter.getInstance().startTaskAsync(taskId, requestKey, DownloadTaskSink.MAIN, false);
    }
    
    public boolean isTaskPaused(int taskId) {
        return DownloadHandlerRouter.getInstance().getHandlerForTask(taskId).isTaskPaused(taskId);
    }
    
    public void setTaskPauseState(int taskId, boolean value) {
        // enableTask calls this with true. It writes through setTaskFlag, a different router
        // method from the updateTaskFlag used by forceResumeTask and setTaskResumable.
        DownloadHandlerRouter.getInstance().setTaskFlag(taskId, value);
    }
    
    /**
     * Initialize service
     */
    public void initializeService() {
        DownloaderFactory.initializeService();
    }
    
    public List<DownloadInfo> getAllTasks() {
        return DownloadHandlerRouter.getInstance().getAllDownloadInfos();
    }
    
    public DownloadTaskRecord getTaskInfoHandler(int taskId) {
        return DownloadHandlerRouter.getInstance().getTaskRecord(taskId);
    }

    public DownloadInfo findTaskInfo(String url, String path) {
        return DownloadHandlerRouter.getInstance().findDownloadInfo(url, path);
    }

    public List<DownloadInfo> queryTasksByTag(String tag) {
        // The string is matched through queryInfosByFileName; getTasksByGroup is the method that
        // calls queryInfosByTag.
        return DownloadHandlerRouter.getInstance().queryInfosByFileName(tag);
    }

    public List<DownloadInfo> queryTasksByPath(String path) {
        return DownloadHandlerRouter.getInstance().queryInfosByPath(path);
    }

    /**
     * Get temp directory
     */
    public File getTempDirectory() {
        // With isDefaultPath false, a regular file at tempPath yields null rather than being
        // deleted.
        return ensureDirectory(this.tempPath, false);
    }

    public void startNotificationTaskWithFlag(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        DownloadHandlerRouter.getInstance().startTaskAsync(taskId, requestKey, DownloadTaskSink.NOTIFICATION, false);
    }

    public void startSubTaskAsync(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        DownloadHandlerRouter.getInstance().startTaskAsync(taskId, requestKey, DownloadTaskSink.SUB, false);
    }

    public void enableTask(int taskId) {
        setTaskPauseState(taskId, true);
    }

    public void forceResumeTask(int taskId) {
        // Identical to setTaskResumable(taskId, true).
        DownloadHandlerRouter.getInstance().updateTaskFlag(taskId, true);
    }

    public void setTaskResumable(int taskId, boolean value) {
        DownloadHandlerRouter.getInstance().updateTaskFlag(taskId, value);
    }

    public void removeTaskInfo(int taskId) {
        DownloadHandlerRouter.getInstance().removeTask(taskId);
    }

    public long getTaskSize(int taskId) {
        // Downloaded byte count from the router; setTaskSize writes it through updateTaskBytes.
        return DownloadHandlerRouter.getInstance().getDownloadedBytes(taskId);
    }

    public int findTaskId(String url, String path) {
        return DownloadHandlerRouter.getInstance().findTaskId(url, path);
    }

    public DownloadInfo getTaskInfo(int taskId) {
        return DownloadHandlerRouter.getInstance().getDownloadInfo(taskId);
    }

    public DownloadEventListener2 getTaskConfig(int taskId) {
        return DownloadHandlerRouter.getInstance().getTaskConfig(taskId);
    }

    public List<DownloadInfo> getTasksByGroup(String group) {
        return DownloadHandlerRouter.getInstance().queryInfosByTag(group);
    }

    /**
     * Get default save directory
     */
    public File getDefaultSaveDirectory() {
        // With isDefaultPath true, a regular file at savePath is deleted and replaced by a
        // directory.
        return ensureDirectory(this.savePath, true);
    }

    public void setSavePath(String path) {
        // Null or empty input is ignored and the previous path is kept; setTempPath follows the
        // same rule.
        if (!TextUtils.isEmpty(path)) this.savePath = path;
    }

    public void setTempPath(String path) {
        if (!TextUtils.isEmpty(path)) this.tempPath = path;
    }

    public void releaseService() {
        // serialized only while the flag is enabled
        if (BitFlagChecker.hasFlag(4194304)) {
            synchronized (this) {
                // Release happens under the same lock as isTaskRunning when the flag is set.
                DownloaderFactory.release();
            }
        } else {
            DownloaderFactory.release();
        }
    }

    public void setTaskCallback(int taskId, DownloadEventListener2 config) {
        DownloadHandlerRouter.getInstance().setTaskCallback(taskId, config);
    }

    public void clearTaskState(int taskId) {
        // Forwards to the router's cancelTask, which is distinct from the removeTask used by
        // deleteTask.
        DownloadHandlerRouter.getInstance().cancelTask(taskId);
    }

    @Deprecated
    public void forceStartMainTask(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        DownloadHandlerRouter.getInstance().startTaskAsync(taskId, requestKey, DownloadTaskSink.MAIN, true);
    }

    @Deprecated
    public void startMainTaskWithFlag(int taskId, DownloadRequestKey requestKey, boolean flag) {
        if (requestKey == null) return;
        // The only start that goes through startTaskWithFlag, passing the caller's flag after the
        // fixed true.
        DownloadHandlerRouter.getInstance().startTaskWithFlag(taskId, requestKey, DownloadTaskSink.MAIN, true, flag);
    }
    
    @Deprecated
    public void forceStartNotificationTask(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        DownloadHandlerRouter.getInstance().startTaskAsync(taskId, requestKey, DownloadTaskSink.NOTIFICATION, true);
    }

    public void registerProgressListener(DownloadStatusListener listener) {
        // Stores the listener in DownloaderFactory, where getProgressListener reads it back.
        DownloaderFactory.registerStatusListener(listener);
    }
    
    @Deprecated
    public void forceStartSubTask(int taskId, DownloadRequestKey requestKey) {
        if (requestKey == null) return;
        DownloadHandlerRouter.getInstance().startTaskAsync(taskId, requestKey, DownloadTaskSink.SUB, true);
    }

    public void setTaskSize(int taskId, long bytes) {
        DownloadHandlerRouter.getInstance().updateTaskBytes(taskId, bytes);
    }

    public void addListener(DownloadListener2 listener) {
        // Routes to the router's addListener, while registerDownloadListener sends the same
        // listener type to addDownloadListener.
        DownloadHandlerRouter.getInstance().addListener(listener);
    }

    public void submitTask(DownloadTaskCallback callback) {
        // Hands the callback to the router's submitTask, while addTaskListener passes the same
        // callback type to addTaskCallback.
        DownloadHandlerRouter.getInstance().submitTask(callback);
    }

}
