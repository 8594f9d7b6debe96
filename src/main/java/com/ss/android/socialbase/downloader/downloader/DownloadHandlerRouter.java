/*
 * Routes download operations to one of two task handlers, each obtained from DownloaderProvider
 * with a true or false argument, and keeps a per-task cache recording which of the two last owned
 * each task. A task id is routed by resolveTaskType and getHandlerForTask: they ask the
 * true-handler when running outside the main process and it is available, and otherwise fall back
 * to the local flag cache. New downloads pass through selectHandler, which picks a target handler
 * and, when the task is recorded under the other one, copies its info and chunks across before
 * switching. Queries over many tasks ask both handlers and merge their results by id. Callbacks
 * registered from outside the main process are kept in a shared list and notified together later.
 */
package com.ss.android.socialbase.downloader.downloader;

import app.download.io.stream.buffer.helper.BitFlagChecker;
import app.download.io.stream.buffer.helper.DownloadSettingsUtils;
import app.download.io.stream.buffer.listener.DownloadListener2;
import app.download.io.stream.buffer.listener.DownloadRequestKey;
import app.download.io.stream.buffer.listener.DownloadTaskCallback;
import app.download.io.stream.buffer.listener.DownloadTaskConfig;
import app.download.io.stream.buffer.listener.DownloadTaskDetail;
import app.download.io.stream.buffer.listener.DownloadTaskRecord;
import app.download.io.stream.buffer.monitor.ErrorReporter;
import app.download.io.stream.buffer.sink.DownloadTaskSink;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloaderProvider;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton; the flag cache and callback list below are shared by every caller of
 * getInstance.
 */
public class DownloadHandlerRouter {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile DownloadHandlerRouter instance;
    /**
     * Per-task cached owner flag keyed by task id: true maps to type 1 and false to type 0 in
     * getCachedFlag, and a missing entry means -1. Read and written only through the synchronized
     * getCachedFlag and setCachedFlag.
     */
    private volatile SparseArray<Boolean> flags = new SparseArray<>();
    /**
     * Posts delayed starts on the main looper in tryDownload; several methods declare a local
     * variable of the same name that shadows this field.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting for the true-handler to become ready; the list object is never reassigned,
     * so it also serves as the lock for every add, remove and notify.
     */
    private volatile List<DownloadTaskCallback> listeners = new ArrayList<>();

    /**
     * Chooses the handler for a new download and records the choice. Returns null only for a null
     * task or a task without info.
     */
    private DownloadTaskHandler selectHandler(final DownloadTask task) {
        if (task == null) {
            return null;
        }

        DownloadInfo info = task.getInfo();
        if (info == null) {
            return null;
        }

        // The target type starts as 1 for sub-process infos and 0 otherwise, but is forced to 1 in
        // the main process or when multi-process mode is off. For example, an info that is not
        // sub-process, seen in a non-main multi-process setup, stays at 0.
        int targetType = info.isSubProcess() ? 1 : 0;
        if (DownloadSettingsUtils.isMainProcess() || !DownloadSettingsUtils.isMultiProcess()) {
            targetType = 1;
        }

        // A current type of -1 means nothing is recorded yet, so no hand-over is needed and the
        // target is simply recorded.
        int currentType = resolveTaskType(info.getId());
        if (currentType < 0 || currentType == targetType) {
            notifyTaskStateChanged(info.getId(), targetType == 1);
            return DownloaderProvider.getInstance(targetType == 1);
        }

        // The task is cached for the other handler: hand its data over before switching
        try {
            // Reached only with a target of 0, which requires multi-process mode outside the main
            // process. The info is restarted on the true-handler, then copied to the
            // false-handler, and its chunks follow only for multi-chunk downloads.
            if (currentType == 1) {
                if (DownloadSettingsUtils.isMultiProcess()) {
                    DownloaderProvider.getInstance(true).restart(info.getId());
                    DownloadInfo newInfo = DownloaderProvider.getInstance(true).getInfo(info.getId());
                    if (newInfo != null) {
                        DownloaderProvider.getInstance(false).addInfo(newInfo);
                    }
                    // Single-chunk downloads skip the copy; only a chunk count above 1 copies the
                    // true-handler's chunk list.
                    if (newInfo != null && newInfo.getChunkCount() > 1) {
                        List<DownloadChunk> chunks = DownloaderProvider.getInstance(true).getChunks(info.getId());
                        if (chunks != null) {
                            List<DownloadChunk> newChunks = DownloadSettingsUtils.copyChunks(chunks);
                            DownloaderProvider.getInstance(false).setChunks(info.getId(), newChunks);
                        }
                    }
                }
            } else {
                // Here the target is 1: in multi-process mode the false-handler's chunks are
                // copied over; otherwise the task is marked primary and the true-handler is told
                // through setState.
                if (DownloadSettingsUtils.isMultiProcess()) {
                    DownloaderProvider.getInstance(false).restart(info.getId());
                    List<DownloadChunk> chunks = DownloaderProvider.getInstance(false).getChunks(info.getId());
                    if (chunks != null) {
                        List<DownloadChunk> newChunks = DownloadSettingsUtils.copyChunks(chunks);
                        DownloaderProvider.getInstance(true).setChunks(info.getId(), newChunks);
                    }
                } else {
                    task.setPrimary(true);
                    DownloaderProvider.getInstance(true).setState(1, info.getId());
                }
            }
        } catch (Throwable ignored) {}

        notifyTaskStateChanged(info.getId(), targetType == 1);
        return DownloaderProvider.getInstance(targetType == 1);
    }

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two racing threads
     * from each building an instance.
     */
    public static DownloadHandlerRouter getInstance() {
        if (instance == null) {
            synchronized (DownloadHandlerRouter.class) {
                if (instance == null) {
                    instance = new DownloadHandlerRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Merges two result lists into one entry per task id, where the first list wins on a duplicate
     * id and null lists or entries are skipped. Because SparseArray keeps keys sorted, the result
     * comes out in ascending id order. For example, primary [5:A] and secondary [5:B, 3:C] give
     * [C, A]. Callers pass a fresh, empty tempMap.
     */
    private List<DownloadInfo> mergeDownloadInfos(List<DownloadInfo> primaryList, List<DownloadInfo> secondaryList, SparseArray<DownloadInfo> tempMap) {
        List<DownloadInfo> result = new ArrayList<>();
        if (primaryList != null) {
            for (DownloadInfo info : primaryList) {
                if (info != null && tempMap.get(info.getId()) == null) {
                    tempMap.put(info.getId(), info);
                }
            }
        }
        if (secondaryList != null) {
            for (DownloadInfo info : secondaryList) {
                if (info != null && tempMap.get(info.getId()) == null) {
                    tempMap.put(info.getId(), info);
                }
            }
        }
        for (int i = 0; i < tempMap.size(); i++) {
            result.add(tempMap.get(tempMap.keyAt(i)));
        }
        return result;
    }

    public void addListener(DownloadListener2 listener) {
        DownloadGlobalUtils.storeListener(listener);
    }

    /**
     * Asks both handlers, false-handler first, so on a duplicate id its entry is the one kept.
     */
    public List<DownloadInfo> queryInfosByName(String name) {
        SparseArray<DownloadInfo> tempMap = new SparseArray<>();
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        List<DownloadInfo> mainResults = mainHandler != null ? mainHandler.queryByName(name) : null;
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        List<DownloadInfo> subResults = subHandler != null ? subHandler.queryByName(name) : null;
        return mergeDownloadInfos(mainResults, subResults, tempMap);
    }

    /**
     * In multi-process mode both handlers receive the flag, and a bit flag only decides which one
     * goes first. Otherwise only the routed handler receives it, followed by a setState call on
     * the true-handler.
     */
    public void setTaskFlag(int taskId, boolean enabled) {
        if (DownloadSettingsUtils.isMultiProcess()) {
            if (BitFlagChecker.hasFlag(8388608)) {
                DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
                if (subHandler != null) {
                    subHandler.setTaskFlag(taskId, enabled);
                }
                DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
                if (mainHandler != null) {
                    mainHandler.setTaskFlag(taskId, enabled);
                }
            } else {
                DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
                if (mainHandler != null) {
                    mainHandler.setTaskFlag(taskId, enabled);
                }
                DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
                if (subHandler != null) {
                    subHandler.setTaskFlag(taskId, enabled);
                }
            }
        } else {
            DownloadTaskHandler handler = getHandlerForTask(taskId);
            if (handler != null) {
                handler.setTaskFlag(taskId, enabled);
            }
            DownloaderProvider.getInstance(true).setState(2, taskId);
        }
    }

    /**
     * Like most single-task operations below, this resolves the handler through getHandlerForTask
     * and returns quietly when none is available.
     */
    public void updateTaskFlag(int taskId, boolean enabled) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.updateFlag(taskId, enabled);
    }

    /**
     * Lists every task known to either handler, with duplicate ids resolved in favour of the
     * false-handler.
     */
    public List<DownloadInfo> getAllDownloadInfos() {
        SparseArray<DownloadInfo> tempMap = new SparseArray<>();
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        List<DownloadInfo> mainResults = mainHandler != null ? mainHandler.getAll() : null;
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        List<DownloadInfo> subResults = subHandler != null ? subHandler.getAll() : null;
        return mergeDownloadInfos(mainResults, subResults, tempMap);
    }

    public boolean isTaskActive(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return false;
        }
        return handler.isActive(taskId);
    }

    public void pauseTask(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.pause(taskId);
    }

    /**
     * Returns 0 when no handler is available, which looks the same as a task with no bytes
     * downloaded.
     */
    public long getDownloadedBytes(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return 0;
        }
        return handler.getBytes(taskId);
    }

    public DownloadInfo getDownloadInfo(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getInfo(taskId);
    }

    public void removeTask(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.removeTask(taskId);
    }

    /**
     * Cancellation goes to both handlers, false-handler first, because the task ids might be held
     * by either.
     */
    public void cancelTasks(List<String> taskIds) {
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        if (mainHandler != null) {
            mainHandler.cancelList(taskIds);
        }
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        if (subHandler != null) {
            subHandler.cancelList(taskIds);
        }
    }

    /**
     * Inside the main process this always returns the false-handler. Elsewhere it returns the
     * true-handler only for type 1, so an unknown task (-1) also goes to the false-handler.
     */
    public DownloadTaskHandler getHandlerForTask(int taskId) {
        int type = resolveTaskType(taskId);
        return DownloaderProvider.getInstance(type == 1 && !DownloadSettingsUtils.isMainProcess());
    }

    /**
     * Stops both handlers, false-handler first.
     */
    public void stopAll() {
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        if (mainHandler != null) {
            mainHandler.stopAll();
        }
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        if (subHandler != null) {
            subHandler.stopAll();
        }
    }

    public List<DownloadInfo> queryInfosByUrl(String url) {
        SparseArray<DownloadInfo> tempMap = new SparseArray<>();
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        List<DownloadInfo> mainResults = mainHandler != null ? mainHandler.queryByUrl(url) : null;
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        List<DownloadInfo> subResults = subHandler != null ? subHandler.queryByUrl(url) : null;
        return mergeDownloadInfos(mainResults, subResults, tempMap);
    }

    public void restartTask(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.restart(taskId);
    }

    public boolean isMultiProcessEnabled() {
        return DownloadGlobalUtils.isMultiProcessSupported();
    }

    public List<DownloadInfo> queryInfosByTag(String tag) {
        SparseArray<DownloadInfo> tempMap = new SparseArray<>();
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        List<DownloadInfo> mainResults = mainHandler != null ? mainHandler.queryByTag(tag) : null;
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        List<DownloadInfo> subResults = subHandler != null ? subHandler.queryByTag(tag) : null;
        return mergeDownloadInfos(mainResults, subResults, tempMap);
    }

    public void retryTask(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.retry(taskId);
    }

    /**
     * Only the false-handler is consulted here, so tasks running solely in the true-handler are
     * not counted.
     */
    public boolean hasActiveTasks() {
        DownloadTaskHandler handler = DownloaderProvider.getInstance(false);
        return handler != null ? handler.hasActive() : false;
    }

    /**
     * 0 is returned when no handler is available.
     */
    public int getTaskStatus(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return 0;
        }
        return handler.getStatus(taskId);
    }

    public boolean isTaskMarked(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return false;
        }
        return handler.isMarked(taskId);
    }

    public DownloadTaskConfig getTaskConfig(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getConfig(taskId);
    }

    public DownloadTaskDetail getTaskDetail(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getDetail(taskId);
    }

    /**
     * Returns -1 before global initialisation. Outside the main process, when the true-handler is
     * available, its answer takes precedence over the local cache; otherwise the cached flag gives
     * 1, 0 or -1.
     */
    public int resolveTaskType(int taskId) {
        if (!DownloadGlobalUtils.isInitialized()) {
            return -1;
        }
        if (!DownloadSettingsUtils.isMainProcess() && DownloaderProvider.getInstance(true).isAvailable()) {
            return DownloaderProvider.getInstance(true).getTaskType(taskId);
        }
        return getCachedFlag(taskId);
    }

    /**
     * Unlike the other queries, this one does not dedupe by id: when both lists exist, the
     * false-handler's entries come first and are followed by the true-handler's. It returns null
     * only when both handlers return null.
     */
    public List<DownloadInfo> queryDownloadInfos(String key) {
        List<DownloadInfo> mainResults = DownloaderProvider.getInstance(false).queryByKey(key);
        List<DownloadInfo> subResults = DownloaderProvider.getInstance(true).queryByKey(key);
        if (mainResults == null && subResults == null) {
            return null;
        } else if (mainResults != null && subResults != null) {
            List<DownloadInfo> combined = new ArrayList<>(mainResults);
            combined.addAll(subResults);
            return combined;
        } else {
            return mainResults == null ? subResults : mainResults;
        }
    }

    public void updateTaskBytes(int taskId, long bytes) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.updateBytes(taskId, bytes);
    }

    public void addSink(int taskId, DownloadTaskConfig config) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.addSink(taskId, config);
    }

    /**
     * In the main process the callback is fired once and not stored. Elsewhere it fires at once if
     * the true-handler is already available, and it is kept (without duplicates) either way so
     * that notifyAllCallbacks can fire it again.
     */
    public void addTaskCallback(DownloadTaskCallback callback) {
        if (callback == null) {
            return;
        }
        if (DownloadSettingsUtils.isMainProcess()) {
            callback.onReady();
            return;
        }
        if (DownloaderProvider.getInstance(true).isAvailable()) {
            callback.onReady();
        }
        synchronized (listeners) {
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    /**
     * Selects a handler and starts the task on it. A routing failure is reported with error code
     * 1003 and the info's status code, or 0 when there is no info.
     */
    public void tryDownload(final DownloadTask task) {
        final DownloadTaskHandler handler = selectHandler(task);
        if (handler == null) {
            if (task != null) {
                ErrorReporter.reportError(task.getUrl(), task.getInfo(),
                        new BaseException(1003, "tryDownload but getDownloadHandler failed"),
                        task.getInfo() != null ? task.getInfo().getStatusCode() : 0);
            }
            return;
        }
        // Delayed tasks start 500 ms later through the main-looper Handler field; the handler
        // chosen above is captured, so routing is not repeated when the start runs.
        if (task.isDelayed()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.start(task);
                }
            }, 500);
        } else {
            handler.start(task);
        }
    }

    /**
     * Maps the cached Boolean to 1 or 0, and to -1 when nothing has been cached for this id.
     */
    public synchronized int getCachedFlag(int taskId) {
        if (flags.get(taskId) == null) {
            return -1;
        }
        return flags.get(taskId) ? 1 : 0;
    }

    /**
     * Holds the list lock while calling each callback's onReady, so a callback that adds or
     * removes callbacks from another thread waits until the loop ends.
     */
    public void notifyAllCallbacks() {
        synchronized (listeners) {
            for (DownloadTaskCallback listener : listeners) {
                if (listener != null) {
                    listener.onReady();
                }
            }
        }
    }

    public void removeTaskCallback(DownloadTaskCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (listeners) {
            if (listeners.contains(callback)) {
                listeners.remove(callback);
            }
        }
    }

    /**
     * Derives the task id from a URL and path through DownloadGlobalUtils.
     */
    public int findTaskId(String url, String path) {
        return DownloadGlobalUtils.resolveTaskId(url, path);
    }

    /**
     * A null key is sent as hash 0 together with the null key itself.
     */
    public void addTask(int taskId, DownloadRequestKey key, DownloadTaskSink sink, boolean flag) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.addTask(taskId, key == null ? 0 : key.hashCode(), key, sink, flag);
    }

    /**
     * Passes the key's hashCode alongside the key and both flags to the routed handler's extended
     * add.
     */
    public void addTaskWithFlags(int taskId, DownloadRequestKey key, DownloadTaskSink sink, boolean flag1, boolean flag2) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.addTaskExt(taskId, key.hashCode(), key, sink, flag1, flag2);
    }

    /**
     * Caches the flag first, so later resolveTaskType calls that fall back to the cache already
     * see it. The flag is also forwarded to the true-handler when initialised, outside the main
     * process and available.
     */
    public void notifyTaskStateChanged(int taskId, boolean paused) {
        setCachedFlag(taskId, paused);
        if (DownloadGlobalUtils.isInitialized() && !DownloadSettingsUtils.isMainProcess()
                && DownloaderProvider.getInstance(true).isAvailable()) {
            DownloaderProvider.getInstance(true).setPaused(taskId, paused);
        }
        // Only outside the main process, in single-process mode and with the service not yet
        // running, this sends the task id to DownloadHandleService through an intent. A failure to
        // start the service is printed and does not stop the caller.
        if (!DownloadGlobalUtils.isServiceRunning() && !DownloadSettingsUtils.isMainProcess()
                && !DownloadSettingsUtils.isMultiProcess()) {
            try {
                Intent intent = new Intent(DownloadGlobalUtils.getContext(), DownloadHandleService.class);
                intent.setAction("com.ss.android.downloader.action.PROCESS_NOTIFY");
                intent.putExtra("extra_download_id", taskId);
                DownloadGlobalUtils.getContext().startService(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void addGlobalListener(DownloadListener2 listener) {
        DownloadGlobalUtils.registerListener(listener);
    }

    /**
     * Removes by key from both handlers, false-handler first.
     */
    public void removeAllByKeys(List<String> keys) {
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        if (mainHandler != null) {
            mainHandler.cancelKeys(keys);
        }
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        if (subHandler != null) {
            subHandler.cancelKeys(keys);
        }
    }

    /**
     * Returns false for a null info or when no handler is available; otherwise the routed handler
     * decides.
     */
    public boolean isTaskDownloadable(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        DownloadTaskHandler handler = getHandlerForTask(info.getId());
        if (handler == null) {
            return false;
        }
        return handler.isDownloadable(info);
    }

    /**
     * The tag is passed in the path position of findTaskId, so the id is derived from the URL and
     * the tag.
     */
    public DownloadInfo findDownloadInfo(String url, String tag) {
        int taskId = findTaskId(url, tag);
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getInfo(taskId);
    }

    /**
     * Same merge as the other queries: on a duplicate id the false-handler's entry wins, and
     * results come back in ascending id order.
     */
    public List<DownloadInfo> queryInfosByPath(String path) {
        SparseArray<DownloadInfo> tempMap = new SparseArray<>();
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        List<DownloadInfo> mainResults = mainHandler != null ? mainHandler.queryByPath(path) : null;
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        List<DownloadInfo> subResults = subHandler != null ? subHandler.queryByPath(path) : null;
        return mergeDownloadInfos(mainResults, subResults, tempMap);
    }

    /**
     * Like addTaskWithFlags, this hands the routed handler both the key and its hashCode.
     */
    public void addSubTask(int taskId, DownloadRequestKey key, DownloadTaskSink sink, boolean priority) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return;
        }
        handler.addSubTask(taskId, key.hashCode(), key, sink, priority);
    }

    /**
     * Synchronized together with getCachedFlag so reads and writes of the SparseArray are not
     * interleaved.
     */
    public synchronized void setCachedFlag(int taskId, boolean paused) {
        flags.put(taskId, paused);
    }

    public boolean isTaskDownloading(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return false;
        }
        return handler.isDownloading(taskId);
    }

    /**
     * Cancels in both handlers without routing, so the task stops wherever it is currently held.
     */
    public void cancelTask(int taskId) {
        DownloadTaskHandler mainHandler = DownloaderProvider.getInstance(false);
        if (mainHandler != null) {
            mainHandler.cancel(taskId);
        }
        DownloadTaskHandler subHandler = DownloaderProvider.getInstance(true);
        if (subHandler != null) {
            subHandler.cancel(taskId);
        }
    }

    /**
     * Id 0 is ignored. Any other id is cached as true (type 1) before the true-handler refreshes,
     * so routing that falls back to the cache picks the true-handler for it.
     */
    public void refreshTaskState(int downloadId) {
        if (downloadId == 0) {
            return;
        }
        setCachedFlag(downloadId, true);
        DownloadTaskHandler handler = DownloaderProvider.getInstance(true);
        if (handler == null) {
            return;
        }
        handler.refresh();
    }

    /**
     * Returns null when no handler is available; otherwise this is the routed handler's record for
     * the task.
     */
    public DownloadTaskRecord getTaskRecord(int taskId) {
        DownloadTaskHandler handler = getHandlerForTask(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getRecord(taskId);
    }
}
