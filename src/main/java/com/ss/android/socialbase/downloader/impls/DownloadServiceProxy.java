/*
 * Implements DownloadService by forwarding each call to one of three collaborators taken from
 * DownloaderFactory when the proxy is built: a task handler for queue, pause, resume and status
 * operations, a download store for saved infos, chunks and progress, and a service host for
 * notifications, foreground state and task dispatch. A few calls go to static factory or router
 * methods instead. Most methods that use the handler or host check it for null first and then do
 * nothing, or return 0, false or null. The proxy keeps no per-task state of its own. Its only
 * cached value is the service_alive setting.
 */
package com.ss.android.socialbase.downloader.impls;

import app.download.io.stream.buffer.listener.DownloadEventListener2;
import app.download.io.stream.buffer.listener.DownloadRequestKey;
import app.download.io.stream.buffer.listener.DownloadTaskConfig;
import app.download.io.stream.buffer.listener.DownloadTaskRecord;
import app.download.io.stream.buffer.listener.ProgressListener;
import app.download.io.stream.buffer.log.DownloaderLogger;
import app.download.io.stream.buffer.monitor.DownloadErrorHandler;
import app.download.io.stream.buffer.setting.GlobalSettings;
import app.download.io.stream.buffer.task.DownloadTaskSink;
import app.download.io.stream.buffer.utils.BitFlagChecker;
import app.download.io.stream.buffer.utils.DownloadSettingsUtils;

import android.app.Notification;

import com.ss.android.socialbase.downloader.downloader.DownloadHandlerRouter;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceHost;
import com.ss.android.socialbase.downloader.downloader.DownloadStore;
import com.ss.android.socialbase.downloader.downloader.DownloaderFactory;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

/**
 * 下载服务代理实现
 * 将DownloadService接口的调用转发给任务处理器、下载信息存储和下载服务宿主
 */
public class DownloadServiceProxy implements DownloadService {

    // 下载任务处理器
    private final ImageRequest serviceHandler;
    // 下载信息存储
    private final DownloadStore infoStore;
    // 下载服务宿主（可能为null）
    private final DownloadServiceHost notificationHandler;
    // 全局设置 service_alive 的值
    private final boolean serviceAlive;

    /**
     * 默认构造函数（使用默认的服务宿主）
     */
    public DownloadServiceProxy() {
        // Passing false selects DownloaderFactory.getDownloadServiceHost() rather than the
        // independent host.
        this(false);
    }

    /**
     * 构造函数
     *
     * @param independent 为true时使用独立的服务宿主，否则使用默认的服务宿主
     */
    public DownloadServiceProxy(boolean independent) {
        // All three collaborators are read once here and never replaced, so later changes in the
        // factory don't reach an existing proxy.
        this.serviceHandler = DownloaderFactory.getInstance();
        this.infoStore = DownloaderFactory.getStore();
        this.notificationHandler = independent ? DownloaderFactory.getIndependentServiceHost() : DownloaderFactory.getDownloadServiceHost();
        // The setting is read only once, so isServiceAlive ignores any change to service_alive
        // made after construction.
        this.serviceAlive = GlobalSettings.getInstance().getBoolean("service_alive", false);
    }

    @Override
    public void unbind() {
        if (serviceHandler != null) {
            serviceHandler.unbind();
        }
    }

    @Override
    public int getDownloadId(String str, String tag) {
        // The id comes from DownloaderFactory.findTaskId, which is the same lookup
        // getDownloadInfo(String, String) uses to resolve its url and path.
        return DownloaderFactory.findTaskId(str, tag);
    }

    /**
     * 将下载信息添加到存储中
     *
     * @param info 下载信息
     */
    @Override
    public void addDownloadInfo(DownloadInfo info) {
        infoStore.addTask(info);
    }

    /**
     * 暂停指定任务（通过任务ID）
     *
     * @param taskId 任务ID
     */
    @Override
    public void pauseTask(int taskId) {
        if (serviceHandler != null) {
            serviceHandler.pause(taskId);
        }
    }

    @Override
    public void startService() {}

    /**
     * 暂停任务列表中的所有下载任务
     *
     * @param taskIds 任务ID列表
     */
    @Override
    public void pauseAll(List<String> taskIds) {
        if (serviceHandler != null) {
            serviceHandler.pauseAll(taskIds);
        }
    }

    /**
     * 通过任务处理器查询下载信息
     *
     * @param url 查询参数
     * @return 下载信息列表，处理器不存在时返回null
     */
    @Override
    public List<DownloadInfo> queryByFileName(String url) {
        return serviceHandler != null ? serviceHandler.queryByFileName(url) : null;
    }

    /**
     * 恢复任务列表中的所有下载任务
     *
     * @param taskIds 任务ID列表
     */
    @Override
    public void resumeAll(List<String> taskIds) {
        if (serviceHandler != null) {
            serviceHandler.resumeAll(taskIds);
        }
    }

    /**
     * 获取下载信息（通过下载URL和路径）
     *
     * @param url 下载URL
     * @param path 保存路径
     * @return 下载信息
     */
    @Override
    public DownloadInfo getDownloadInfo(String url, String path) {
        // Resolves the id first and then reuses the int overload, so the result is null whenever
        // the handler is missing.
        int downloadId = DownloaderFactory.findTaskId(url, path);
        return getDownloadInfo(downloadId);
    }

    /**
     * 通过ID获取下载信息
     * 根据下载ID从任务处理器获取下载信息
     *
     * @param downloadId 下载ID
     * @return 下载信息
     */
    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        return serviceHandler != null ? serviceHandler.getDownloadInfo(downloadId) : null;
    }

    /**
     * 检查服务状态
     * 判断下载服务是否正在运行
     *
     * @return 如果服务正在运行返回true，否则返回false
     */
    @Override
    public boolean isServiceRunning() {
        return notificationHandler != null && notificationHandler.isRunning();
    }

    /**
     * 将下载任务交给任务处理器
     *
     * @param downloadId 下载ID
     * @param priority 优先级
     * @param key 下载请求键
     * @param config 任务配置
     * @param paused 是否暂停
     */
    @Override
    public void enqueueTask(int downloadId, int priority, DownloadRequestKey key, DownloadTaskSink config, boolean paused) {
        if (serviceHandler != null) {
            serviceHandler.enqueue(downloadId, priority, key, config, paused);
        }
    }

    /**
     * 恢复指定任务（通过任务ID）
     *
     * @param taskId 任务ID
     */
    @Override
    public void resumeTask(int taskId) {
        if (serviceHandler != null) {
            serviceHandler.resume(taskId);
        }
    }

    @Override
    public int getTaskState(int downloadId) {
        // A missing handler and an unknown id both yield 0, which callers can't tell apart from a
        // stored status of 0.
        if (serviceHandler == null) {
            return 0;
        }
        DownloadInfo info = serviceHandler.getDownloadInfo(downloadId);
        return info == null ? 0 : info.getStatus();
    }

    @Override
    public boolean pauseIfMatched(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        // The match test uses only the info's status, save path and name. Nothing is paused when
        // it fails, and the method returns false.
        boolean matched = DownloadSettingsUtils.isTaskMatch(info.getStatus(), info.getSavePath(), info.getName());
        if (matched) {
            // The global bit flag picks which pause path runs: setPauseState reaches the handler's
            // setPaused, and setSegmentPaused reaches setPausedState. The return value is the
            // match result, even if the handler is null and no pause takes effect.
            if (BitFlagChecker.isFlagSet(0x2000000)) {
                setPauseState(info.getId(), true);
            } else {
                setSegmentPaused(info.getId(), true);
            }
        }
        return matched;
    }

    @Override
    public boolean isServiceTaskActive(int downloadId) {
        if (serviceHandler != null) {
            return serviceHandler.isActive(downloadId);
        }
        return false;
    }

    @Override
    public void notifyListeners(int downloadId, int status) {
        // Null entries in the listener collection are skipped. Each listener's onProgress receives
        // the status first and the id second, the reverse of this method's parameter order.
        if (DownloaderFactory.getEventListeners() != null) {
            for (ProgressListener eventListener : DownloaderFactory.getEventListeners()) {
                if (eventListener != null) {
                    eventListener.onProgress(status, downloadId);
                }
            }
        }
    }

    @Override
    public void updateDownloadBytes(int downloadId, long value) {
        if (serviceHandler != null) {
            serviceHandler.updateBytes(downloadId, value);
        }
    }

    /**
     * 显示下载通知
     *
     * @param downloadId 下载ID
     * @param notification 通知对象
     */
    @Override
    public void updateNotification(int downloadId, Notification notification) {
        if (notificationHandler != null) {
            notificationHandler.showNotification(downloadId, notification);
        }
    }

    @Override
    public void setNotificationVisible(int downloadId, boolean visible) {
        // Visibility goes through the DownloadHandlerRouter singleton, not through the service
        // host used by updateNotification.
        DownloadHandlerRouter.getInstance().setNotificationVisible(downloadId, visible);
    }

    /**
     * 设置服务前台状态
     *
     * @param isForeground 未使用
     * @param allowBackgroundStart 传给服务宿主的前台标志
     */
    @Override
    public void setServiceForeground(boolean isForeground, boolean allowBackgroundStart) {
        if (notificationHandler != null) {
            // Only the second flag reaches the host, so callers that change just the first
            // argument see no effect.
            notificationHandler.setForeground(allowBackgroundStart);
        }
    }

    /**
     * 注册下载事件监听器
     *
     * @param listener 事件监听器
     */
    @Override
    public void registerListener(ProgressListener listener) {
        DownloaderFactory.registerEventListener(listener);
    }

    @Override
    public void addChunk(DownloadChunk chunk) {
        infoStore.addChunk(chunk);
    }

    /**
     * 获取分段统计信息
     *
     * @param downloadId 下载ID
     * @return 分段状态统计，处理器不存在时返回null
     */
    @Override
    public DownloadEventListener2 getTaskSegments(int downloadId) {
        // Segment statistics come from the handler here, while getSegmentList reads chunks from
        // the store.
        if (serviceHandler != null) {
            return serviceHandler.getSegment(downloadId);
        }
        return null;
    }

    /**
     * 设置分段状态
     *
     * @param downloadId 下载ID
     * @param status 分段状态统计
     */
    @Override
    public void setTaskSegmentStatus(int downloadId, DownloadEventListener2 status) {
        if (serviceHandler != null) {
            serviceHandler.setSegmentStatus(downloadId, status);
        }
    }

    @Override
    public void setTaskPausedFlag(int downloadId, boolean paused) {
        if (serviceHandler != null) {
            serviceHandler.setPausedFlag(downloadId, paused);
        }
    }

    /**
     * 将下载任务的更新交给服务宿主
     *
     * @param downloadId 下载任务
     */
    @Override
    public void updateDownloadInfo(DownloadTask downloadId) {
        if (notificationHandler != null) {
            notificationHandler.updateTask(downloadId);
        }
    }

    @Override
    public DownloadTaskConfig getDefaultSegment(int downloadId) {
        DownloadTaskConfig taskConfig = null;
        if (serviceHandler != null) {
            taskConfig = serviceHandler.getTaskConfig(downloadId);
        }
        // When the handler is missing or has no config for the id, a fresh config from
        // DownloaderFactory.createDefaultConfig() is returned in its place.
        return taskConfig != null ? taskConfig : DownloaderFactory.createDefaultConfig();
    }

    /**
     * 获取任务记录
     *
     * @param downloadId 下载ID
     * @return 任务记录，处理器不存在时返回null
     */
    @Override
    public DownloadTaskRecord getTaskRecord(int downloadId) {
        if (serviceHandler != null) {
            return serviceHandler.getTaskRecord(downloadId);
        }
        return null;

    }

    /**
     * 获取分段列表
     *
     * @param downloadId 下载ID
     * @return 分段列表
     */
    @Override
    public List<DownloadChunk> getSegmentList(int downloadId) {
        // Unlike the listing methods further down, this store call has no null check on infoStore.
        return infoStore.getSegmentList(downloadId);
    }

    @Override
    public boolean isTaskPaused(int taskId) {
        if (serviceHandler != null) {
            return serviceHandler.isPaused(taskId);
        }
        return false;
    }

    @Override
    public boolean isTaskRunning(int taskId) {
        if (serviceHandler != null) {
            return serviceHandler.isRunning(taskId);
        }
        return false;
    }

    /**
     * 更新下载进度
     *
     * @param downloadId 下载ID
     * @param chunkId 分段ID
     * @param offset 偏移
     * @param length 长度
     */
    @Override
    public void updateProgress(int downloadId, int chunkId, int offset, long length) {
        // Progress is written to the store directly. The handler isn't involved, so any in-memory
        // task state it holds is updated separately through updateDownloadBytes.
        infoStore.updateProgress(downloadId, chunkId, offset, length);
    }

    @Override
    public void removeTask(int taskId) {
        if (serviceHandler != null) {
            serviceHandler.removeTask(taskId);
        }
    }

    @Override
    public void cancelTask(int taskId) {
        if (serviceHandler != null) {
            serviceHandler.cancel(taskId);
        }
    }

    @Override
    public void removeTaskFromCache(int taskId) {
        infoStore.removeTaskFromCache(taskId);
    }

    @Override
    public void clearTaskState(int downloadId) {
        DownloaderLogger.logTask(downloadId);
    }

    @Override
    public void dispatchDownloadTask(DownloadTask download) {
        // Once a host exists, starting the task is left to it.
        if (notificationHandler != null) {
            notificationHandler.onDownloadStart(download);
        } else if (download != null) {
            // Without a host, the failure is reported as error 1003, with the info's status or 0
            // when the info is null. A null task is dropped without any report.
            DownloadErrorHandler.reportError(download.getTaskId(), download.getInfo(),
                new BaseException(1003, "downloadServiceHandler is null"),
                download.getInfo() != null ? download.getInfo().getStatus() : 0);
        }
    }

    @Override
    public long getTaskTotalBytes(int downloadId) {
        // Returns 0 when the store or the info is missing, so 0 doesn't prove that nothing was
        // downloaded.
        if (infoStore == null) {
            return 0;
        }
        DownloadInfo info = infoStore.getDownloadInfo(downloadId);
        if (info == null) {
            return 0;
        }
        int chunkCount = info.getChunkCount();
        // A task with one chunk, or a count of 0 or less, uses the info's own current byte count
        // instead of summing chunks.
        if (chunkCount <= 1) {
            return info.getCurBytes();
        }
        List<DownloadChunk> downloadChunkList = infoStore.getSegmentList(downloadId);
        // The chunk list must hold exactly chunkCount entries. For example, chunkCount 3 with only
        // 2 stored chunks returns 0, while 3 stored chunks returns their summed bytes.
        if (downloadChunkList == null || downloadChunkList.size() != chunkCount) {
            return 0;
        }
        return DownloadSettingsUtils.sumChunkBytes(downloadChunkList);
    }

    @Override
    public void resumeDownload(int downloadId, int priority, DownloadRequestKey key, DownloadTaskSink config, boolean paused) {
        if (serviceHandler != null) {
            // Takes the same arguments as enqueueTask but calls the handler's resumeDownload
            // rather than enqueue.
            serviceHandler.resumeDownload(downloadId, priority, key, config, paused);
        }
    }

    @Override
    public void updateTaskStatus(int taskId, int taskStatus, DownloadRequestKey item, DownloadTaskSink buffer, boolean async, boolean paused) {
        if (serviceHandler != null) {
            serviceHandler.updateStatus(taskId, taskStatus, item, buffer, async, paused);
        }
    }

    @Override
    public void setSegmentSize(int downloadId, int index, long size) {
        infoStore.setSegmentSize(downloadId, index, size);
    }

    @Override
    public void updateSegmentRange(int downloadId, int chunkId, int start, int end) {
        infoStore.updateSegmentRange(downloadId, chunkId, start, end);
    }

    @Override
    public void setSegmentList(int downloadId, List<DownloadChunk> segmentSizes) {
        infoStore.setSegmentList(downloadId, segmentSizes);
    }

    @Override
    public void saveSegmentList(int downloadId, List<DownloadChunk> downloadChunkList) {
        infoStore.saveSegmentList(downloadId, downloadChunkList);
    }

    @Override
    public void setPauseState(int downloadId, boolean paused) {
        if (serviceHandler != null) {
            serviceHandler.setPaused(downloadId, paused);
        }
    }

    @Override
    public int getDownloadStatus(int downloadId) {
        // Resolves through the router's resolveTaskType, not the DownloadInfo status that
        // getTaskState reads, so the two methods can return different values for one id.
        return DownloadHandlerRouter.getInstance().resolveTaskType(downloadId);
    }

    /**
     * Public, but not part of DownloadService. pauseIfMatched calls it when the bit flag is clear.
     */
    public void setSegmentPaused(int taskId, boolean paused) {
        if (serviceHandler != null) {
            serviceHandler.setPausedState(taskId, paused);
        }
    }

    @Override
    public boolean checkDownloadInfo(DownloadInfo downloadInfo) {
        return infoStore.checkDownloadInfo(downloadInfo);
    }

    @Override
    public boolean hasTaskInfo(int downloadId) {
        return infoStore.hasTaskInfo(downloadId);
    }

    @Override
    public boolean isDownloading(int downloadId) {
        return infoStore.isTaskDownloading(downloadId);
    }

    @Override
    public List<DownloadInfo> listDownloadInfos(String str) {
        // These listing methods return null when the store is absent, rather than an empty list.
        if (infoStore != null) {
            return infoStore.listDownloadInfos(str);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        if (infoStore != null) {
            return infoStore.getAllDownloadInfos();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> queryDownloadInfos(String str) {
        if (serviceHandler != null) {
            // This query goes to the handler, while the neighbouring list methods read the store.
            return serviceHandler.queryDownloadInfos(str);
        }
        return null;
    }

    @Override
    public boolean isStoreReady() {
        return infoStore.isReady();
    }

    @Override
    public void refreshStore() {
        infoStore.refresh();
    }

    /**
     * 仅在设置开启 service_alive 且服务宿主存活时返回true
     */
    @Override
    public boolean isServiceAlive() {
        // All three must hold: the cached setting is on, a host exists, and the host reports
        // itself alive.
        return serviceAlive && notificationHandler != null && notificationHandler.isAlive();
    }

    @Override
    public List<DownloadInfo> findDownloadInfos(String str) {
        if (infoStore != null) {
            return infoStore.findDownloadInfos(str);
        }
        return null;
    }

    @Override
    public boolean isServiceReady() {
        // Asks the factory statically, so the answer doesn't depend on which host this instance
        // holds.
        return DownloaderFactory.isServiceReady();
    }

    @Override
    public List<DownloadInfo> searchDownloadInfos(String str) {
        if (infoStore != null) {
            return infoStore.searchDownloadInfos(str);
        }
        return null;
    }
}
