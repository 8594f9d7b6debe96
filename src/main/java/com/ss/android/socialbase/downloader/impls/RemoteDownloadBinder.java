/*
 * Exposes the download engine to other processes as the server side of the IDownloadAidl binder
 * interface. Each incoming call is forwarded to one DownloadServiceProxy that lives as long as
 * this binder. The two cached-flag methods are the exception: they go to the DownloadHandlerRouter
 * singleton instead. Before the proxy sees them, AIDL parcelable and interface types are
 * translated by IpcAdapters, and integer codes become typed values through
 * DownloadSettingsUtils.fromInt. A few results going back out are wrapped the same way. Calls
 * arrive on the hosting process's binder threads, so several may reach the shared proxy at the
 * same time.
 */
package com.ss.android.socialbase.downloader.impls;

import app.download.io.stream.buffer.helper.DownloadSettingsUtils;
import app.download.io.stream.buffer.helper.IpcAdapters;
import app.download.io.stream.buffer.listener.AidlDownloadInfo;
import app.download.io.stream.buffer.listener.AidlSegmentList;
import app.download.io.stream.buffer.listener.IDownloadAidlFileProvider;
import app.download.io.stream.buffer.listener.INotificationClickAidlCallback;
import app.download.io.stream.buffer.listener.IProcessAidlCallback;

import android.app.Notification;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.downloader.DownloadHandlerRouter;
import com.ss.android.socialbase.downloader.downloader.IDownloadAidl;
import com.ss.android.socialbase.downloader.downloader.IDownloadProxy;
import com.ss.android.socialbase.downloader.model.DownloadInfoEntity;

import java.util.List;

/**
 * Subclassing the generated Stub makes each instance an IBinder. The Stub unmarshals every
 * transaction and dispatches it to one of the overrides below.
 */
public class RemoteDownloadBinder extends IDownloadAidl.Stub {
    private static final String logTag = RemoteDownloadBinder.class.getSimpleName();
    /**
     * Built once, with the flag true, when the binder is constructed; what that argument selects
     * is decided inside DownloadServiceProxy. Because it is final and assigned here, every
     * forwarded call below shares this one proxy and whatever state it keeps.
     */
    private final IDownloadProxy downloader = new DownloadServiceProxy(true);

    @Override
    public int getCachedFlag(int id) throws RemoteException {
        // Reads from the process-wide router rather than the proxy, so the result is the value
        // last stored by setCachedFlag for the same id from any caller.
        return DownloadHandlerRouter.getInstance().getCachedFlag(id);
    }

    @Override
    public boolean isDownloading(int id) throws RemoteException {
        // The guard sets the convention used throughout: with no proxy, boolean queries answer
        // false, object and list queries answer null, numeric queries answer 0, and void calls do
        // nothing.
        return downloader == null ? false : downloader.isDownloading(id);
    }

    @Override
    public void setPauseState(int taskId, boolean paused) throws RemoteException {
        if (downloader == null) return;
        downloader.setPauseState(taskId, paused);
    }

    @Override
    public void updateNotification(int taskId, Notification notification) throws RemoteException {
        if (downloader == null) return;
        downloader.updateNotification(taskId, notification);
    }

    @Override
    public void setNotificationVisible(int taskId, boolean visible) throws RemoteException {
        if (downloader == null) return;
        downloader.setNotificationVisible(taskId, visible);
    }

    @Override
    public void removeTaskFromCache(int taskId) throws RemoteException {
        if (downloader == null) return;
        downloader.removeTaskFromCache(taskId);
    }

    @Override
    public boolean hasTaskInfo(int taskId) throws RemoteException {
        return downloader == null ? false : downloader.hasTaskInfo(taskId);
    }

    @Override
    public AidlSegmentList getTaskSegments(int taskId) throws RemoteException {
        // The proxy's segment result is wrapped into the parcelable AidlSegmentList so it can be
        // written into the reply; setTaskSegmentStatus performs the reverse conversion on input.
        return downloader == null ? null : IpcAdapters.toAidlSegmentList(downloader.getTaskSegments(taskId));
    }

    @Override
    public INotificationClickAidlCallback getDefaultSegment(int taskId) throws RemoteException {
        // The proxy's result is adapted into the INotificationClickAidlCallback type that the AIDL
        // method declares, so what reaches the caller is that interface and not the proxy's own
        // object.
        return downloader == null ? null : IpcAdapters.toAidlNotificationCallback(downloader.getDefaultSegment(taskId));
    }

    @Override
    public IDownloadAidlFileProvider getTaskRecord(int taskId) throws RemoteException {
        // As with the other adapted getters, a null proxy skips the adapter entirely and null is
        // returned directly.
        return downloader == null ? null : IpcAdapters.toAidlFileProvider(downloader.getTaskRecord(taskId));
    }

    @Override
    public boolean isServiceTaskActive(int taskId) throws RemoteException {
        return downloader == null ? false : downloader.isServiceTaskActive(taskId);
    }

    @Override
    public boolean checkDownloadInfo(com.ss.android.socialbase.downloader.model.DownloadInfo downloadInfo) throws RemoteException {
        // DownloadInfo appears unchanged in the AIDL signature, so it is passed straight through
        // with no IpcAdapters conversion, unlike the AidlDownloadInfo taken by the enqueue and
        // status methods.
        return downloader == null ? false : downloader.checkDownloadInfo(downloadInfo);
    }

    @Override
    public com.ss.android.socialbase.downloader.model.DownloadInfo getDownloadInfo(int taskId) throws RemoteException {
        return downloader == null ? null : downloader.getDownloadInfo(taskId);
    }

    @Override
    public void setSegmentList(int taskId, List<com.ss.android.socialbase.downloader.model.DownloadChunk> chunks) throws RemoteException {
        if (downloader == null) return;
        // The chunk list is forwarded as received; saveSegmentList takes the same arguments, and
        // the proxy decides how the two differ.
        downloader.setSegmentList(taskId, chunks);
    }

    @Override
    public void updateProgress(int taskId, int progress, int currentMode, long extra) throws RemoteException {
        if (downloader == null) return;
        // All four values go through unchanged; how progress, mode and extra combine is decided by
        // the proxy.
        downloader.updateProgress(taskId, progress, currentMode, extra);
    }

    @Override
    public void pauseTask(int taskId) throws RemoteException {
        if (downloader == null) return;
        downloader.pauseTask(taskId);
    }

    @Override
    public void resumeTask(int taskId) throws RemoteException {
        if (downloader == null) return;
        downloader.resumeTask(taskId);
    }

    @Override
    public void addChunk(com.ss.android.socialbase.downloader.model.DownloadChunk chunk) throws RemoteException {
        if (downloader == null) return;
        downloader.addChunk(chunk);
    }

    @Override
    public void setTaskPausedFlag(int taskId, boolean pauseRequested) throws RemoteException {
        if (downloader == null) return;
        downloader.setTaskPausedFlag(taskId, pauseRequested);
    }

    @Override
    public boolean isTaskPaused(int taskId) throws RemoteException {
        return downloader == null ? false : downloader.isTaskPaused(taskId);
    }

    @Override
    public List<com.ss.android.socialbase.downloader.model.DownloadChunk> getSegmentList(int taskId) throws RemoteException {
        return downloader == null ? null : downloader.getSegmentList(taskId);
    }

    @Override
    public void removeTask(int taskId) throws RemoteException {
        if (downloader == null) return;
        downloader.removeTask(taskId);
    }

    @Override
    public int getTaskState(int taskId) throws RemoteException {
        // Falls back to 0 with no proxy, the same value findTaskId and getTaskTotalBytes use.
        return downloader == null ? 0 : downloader.getTaskState(taskId);
    }

    @Override
    public void setSegmentSize(int taskId, int segmentIndex, long segmentSize) throws RemoteException {
        if (downloader == null) return;
        downloader.setSegmentSize(taskId, segmentIndex, segmentSize);
    }

    @Override
    public void updateSegmentRange(int taskId, int segmentIndex, int currentOffset, int remainingLength) throws RemoteException {
        if (downloader == null) return;
        // Offset and remaining length cross the boundary as int, while setSegmentSize carries its
        // size as long.
        downloader.updateSegmentRange(taskId, segmentIndex, currentOffset, remainingLength);
    }

    @Override
    public void saveSegmentList(int taskId, List<com.ss.android.socialbase.downloader.model.DownloadChunk> chunks) throws RemoteException {
        if (downloader == null) return;
        downloader.saveSegmentList(taskId, chunks);
    }

    @Override
    public long getTaskTotalBytes(int taskId) throws RemoteException {
        return downloader == null ? 0L : downloader.getTaskTotalBytes(taskId);
    }

    @Override
    public void clearTaskState(int taskId) throws RemoteException {
        if (downloader == null) return;
        downloader.clearTaskState(taskId);
    }

    @Override
    public void updateTaskStatus(int taskId, int newStatus, AidlDownloadInfo updatedInfo, int currentStatus, boolean notify, boolean resetState) throws RemoteException {
        if (downloader == null) return;
        // Two conversions run before forwarding. The parcelable AidlDownloadInfo becomes the
        // engine's DownloadInfo, and the int currentStatus, which AIDL can only carry as a plain
        // int, is mapped back to a typed value by fromInt. newStatus is forwarded as the raw int.
        downloader.updateTaskStatus(taskId, newStatus,
                IpcAdapters.toDownloadInfo(updatedInfo),
                DownloadSettingsUtils.fromInt(currentStatus),
                notify, resetState);
    }

    @Override
    public void updateDownloadInfo(DownloadInfoEntity entity) throws RemoteException {
        if (downloader == null) return;
        // Conversion runs the opposite way to updateTaskStatus: the incoming DownloadInfoEntity is
        // turned into an AidlDownloadInfo before it reaches the proxy.
        downloader.updateDownloadInfo(IpcAdapters.toAidlDownloadInfo(entity));
    }

    @Override
    public void registerListener(IProcessAidlCallback callback) throws RemoteException {
        if (downloader == null) return;
        // The remote IProcessAidlCallback is adapted into the proxy's own callback type, so the
        // proxy registers that callback type and not the AIDL interface.
        downloader.registerListener(IpcAdapters.toProcessCallback(callback));
    }

    @Override
    public void setTaskSegmentStatus(int taskId, AidlSegmentList segmentStatus) throws RemoteException {
        if (downloader == null) return;
        // Reverse of getTaskSegments: the parcelable AidlSegmentList is unpacked into the proxy's
        // segment type before forwarding.
        downloader.setTaskSegmentStatus(taskId, IpcAdapters.toSegmentList(segmentStatus));
    }

    @Override
    public void stopTask(int taskId) throws RemoteException {
        if (downloader == null) return;
        downloader.stopTask(taskId);
    }

    @Override
    public boolean isTaskOngoing(int taskId) throws RemoteException {
        return downloader == null ? false : downloader.isTaskOngoing(taskId);
    }

    @Override
    public List<com.ss.android.socialbase.downloader.model.DownloadInfo> getTasksByTag(String tag) throws RemoteException {
        return downloader == null ? null : downloader.getTasksByTag(tag);
    }

    @Override
    public List<com.ss.android.socialbase.downloader.model.DownloadInfo> getTasksByKey(String key) throws RemoteException {
        return downloader == null ? null : downloader.getTasksByKey(key);
    }

    @Override
    public List<com.ss.android.socialbase.downloader.model.DownloadInfo> getTasksByUrlPrefix(String urlPrefix) throws RemoteException {
        return downloader == null ? null : downloader.getTasksByUrlPrefix(urlPrefix);
    }

    @Override
    public boolean isForegroundActive() throws RemoteException {
        return downloader == null ? false : downloader.isForegroundActive();
    }

    @Override
    public void setCachedFlag(int id, boolean value) throws RemoteException {
        // Writes the flag that getCachedFlag reads. Like getCachedFlag, it has no proxy guard, so
        // it depends only on the router singleton.
        DownloadHandlerRouter.getInstance().setCachedFlag(id, value);
    }

    @Override
    public void enqueueDownload(int taskId, int priority, AidlDownloadInfo aidlInfo, int sourceType, boolean isResume) throws RemoteException {
        if (downloader == null) return;
        // The priority is passed through unchanged, the AIDL info is converted to DownloadInfo,
        // and the int sourceType is mapped by fromInt. resumeDownload handles its arguments
        // identically and differs only in the proxy method it calls.
        downloader.enqueueDownload(taskId, priority,
                IpcAdapters.toDownloadInfo(aidlInfo),
                DownloadSettingsUtils.fromInt(sourceType),
                isResume);
    }

    @Override
    public void resumeDownload(int taskId, int priority, AidlDownloadInfo aidlInfo, int sourceType, boolean isResume) throws RemoteException {
        if (downloader == null) return;
        downloader.resumeDownload(taskId, priority,
                IpcAdapters.toDownloadInfo(aidlInfo),
                DownloadSettingsUtils.fromInt(sourceType),
                isResume);
    }

    @Override
    public void unbindService() throws RemoteException {
        if (downloader == null) return;
        // Forwarded like any other call; the binder object itself stays usable afterwards, and
        // later calls still reach the same proxy.
        downloader.unbindService();
    }

    @Override
    public com.ss.android.socialbase.downloader.model.DownloadInfo getTaskByUrlAndPath(String url, String path) throws RemoteException {
        return downloader == null ? null : downloader.getTaskByUrlAndPath(url, path);
    }

    @Override
    public boolean isDownloadSupported() throws RemoteException {
        return downloader == null ? false : downloader.isDownloadSupported();
    }

    @Override
    public boolean isCacheEmpty() throws RemoteException {
        return downloader == null ? false : downloader.isCacheEmpty();
    }

    @Override
    public void clearCache() throws RemoteException {
        if (downloader == null) return;
        downloader.clearCache();
    }

    @Override
    public List<com.ss.android.socialbase.downloader.model.DownloadInfo> getTasksByFileName(String fileName) throws RemoteException {
        return downloader == null ? null : downloader.getTasksByFileName(fileName);
    }

    @Override
    public List<com.ss.android.socialbase.downloader.model.DownloadInfo> getTasksByName(String name) throws RemoteException {
        return downloader == null ? null : downloader.getTasksByName(name);
    }

    @Override
    public int findTaskId(String url, String path) throws RemoteException {
        return downloader == null ? 0 : downloader.findTaskId(url, path);
    }

    @Override
    public List<com.ss.android.socialbase.downloader.model.DownloadInfo> getAllTasks() throws RemoteException {
        return downloader == null ? null : downloader.getAllTasks();
    }

    @Override
    public void pauseTasks(List<String> taskKeys) throws RemoteException {
        if (downloader == null) return;
        // Pausing takes String keys rather than task ids; resumeTasks takes the same kind of list.
        downloader.pauseTasks(taskKeys);
    }

    @Override
    public void resumeTasks(List<String> groupKeys) throws RemoteException {
        if (downloader == null) return;
        downloader.resumeTasks(groupKeys);
    }

    @Override
    public boolean addTask(com.ss.android.socialbase.downloader.model.DownloadInfo downloadInfo) throws RemoteException {
        return downloader == null ? false : downloader.addTask(downloadInfo);
    }

    @Override
    public void setServiceForeground(boolean foreground) throws RemoteException {
        if (downloader == null) return;
        // The remote caller supplies only the foreground state. The proxy's first argument is
        // fixed to true for every call arriving through this binder, so a caller over IPC cannot
        // pass the other value.
        downloader.setServiceForeground(true, foreground);
    }

    @Override
    public void updateTaskBytes(int taskId, long extra) throws RemoteException {
        if (downloader == null) return;
        // The task id and the long extra are forwarded unchanged.
        downloader.updateTaskBytes(taskId, extra);
    }

    @Override
    public void dispatchProgress(int taskId, int progress) throws RemoteException {
        if (downloader == null) return;
        // The int progress is forwarded as received, with no range check here.
        downloader.dispatchProgress(taskId, progress);
    }
}
