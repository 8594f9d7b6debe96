package app.download.io.stream.buffer.helper;

import app.download.io.stream.buffer.constant.ListenerType;
import app.download.io.stream.buffer.listener.BaseDownloadListener;
import app.download.io.stream.buffer.listener.BaseMonitorDepend;
import app.download.io.stream.buffer.listener.ChunkCountAidl;
import app.download.io.stream.buffer.listener.DiskSpaceCallback;
import app.download.io.stream.buffer.listener.DiskSpaceCallbackAidl;
import app.download.io.stream.buffer.listener.DiskSpaceHandler;
import app.download.io.stream.buffer.listener.DiskSpaceHandlerAidl;
import app.download.io.stream.buffer.listener.DownloadEventListener;
import app.download.io.stream.buffer.listener.DownloadEventListenerAidl;
import app.download.io.stream.buffer.listener.DownloadInfoFilter;
import app.download.io.stream.buffer.listener.DownloadInfoFilterAidl;
import app.download.io.stream.buffer.listener.DownloadInfoHandler;
import app.download.io.stream.buffer.listener.DownloadInfoHandlerAidl;
import app.download.io.stream.buffer.listener.DownloadListener;
import app.download.io.stream.buffer.listener.DownloadListenerAidl;
import app.download.io.stream.buffer.listener.ExceptionListener;
import app.download.io.stream.buffer.listener.ExceptionListenerAidl;
import app.download.io.stream.buffer.listener.ForbiddenCallback;
import app.download.io.stream.buffer.listener.ForbiddenCallbackAidl;
import app.download.io.stream.buffer.listener.ForbiddenHandler;
import app.download.io.stream.buffer.listener.ForbiddenHandlerAidl;
import app.download.io.stream.buffer.listener.MonitorDepend;
import app.download.io.stream.buffer.listener.MonitorDependAidl;
import app.download.io.stream.buffer.listener.StatusListener;
import app.download.io.stream.buffer.listener.StatusListenerAidl;
import app.download.io.stream.buffer.listener.TaskCondition;
import app.download.io.stream.buffer.listener.TaskConditionAidl;
import app.download.io.stream.buffer.listener.UriProvider;
import app.download.io.stream.buffer.listener.UriProviderAidl;
import app.download.io.stream.buffer.listener.ValueCalculatorAidl;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.$LLLLLLLLLLLLLLLLLLLLLLLLLLL;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts in-process download callbacks into their AIDL binder counterparts and back.
 */
public class ItemProvider {

    /**
     * Handler bound to the main looper, created once when the class is initialised; getHandler
     * returns this one shared instance, so anything posted through it runs on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Exposes a local ForbiddenCallback as a binder stub; both methods forward unchanged and catch
     * nothing, so exceptions from the local callback propagate out of the stub method.
     */
    public static ForbiddenCallbackAidl toForbiddenCallbackAidl(final ForbiddenCallback callback) {
        if (callback == null) {
            return null;
        }
        return new ForbiddenCallbackAidl.Stub() {
            @Override
            public void onCallback(List<String> list) {
                callback.onCallback(list);
            }

            @Override
            public boolean hasCallback() {
                return callback.hasCallback();
            }
        };
    }

    /**
     * Wraps a remote ForbiddenHandler binder as a local ForbiddenHandler.
     */
    public static ForbiddenHandler toForbiddenHandler(final ForbiddenHandlerAidl forbiddenHandlerAidl) {
        if (forbiddenHandlerAidl == null) {
            return null;
        }
        return new ForbiddenHandler() {
            @Override
            public boolean onForbidden(ForbiddenCallback forbiddenCallback) {
                // The local callback argument is first turned into a stub so that the remote
                // handler can call it back later; if the binder call fails, the failure is printed
                // and false is returned.
                try {
                    return forbiddenHandlerAidl.onForbidden(ItemProvider.toForbiddenCallbackAidl(forbiddenCallback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Builds a local BaseMonitorDepend backed by the binder; toMonitorDependAidl forwards getCodes
     * only for BaseMonitorDepend instances, so this subtype keeps getCodes available when the
     * object is converted again.
     */
    public static MonitorDepend toMonitorDepend(final MonitorDependAidl monitorDependAidl) {
        if (monitorDependAidl == null) {
            return null;
        }
        return new BaseMonitorDepend() {
            @Override
            public int[] getCodes() {
                // A failed remote call yields null rather than an empty array, so callers must
                // accept a null code list.
                try {
                    return monitorDependAidl.getCodes();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void sendLog(JSONObject jsonObject) {
                // A null log is dropped before any binder call; otherwise the JSON travels as its
                // string form, and toMonitorDependAidl parses it back on the receiving side.
                if (jsonObject == null) {
                    return;
                }
                try {
                    monitorDependAidl.sendLog(jsonObject.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getTag() {
                // On failure the tag falls back to an empty string, whereas getCodes falls back to
                // null.
                try {
                    return monitorDependAidl.getTag();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return "";
            }
        };
    }

    /**
     * Rebuilds a local $1111111 task from its binder form. The DownloadInfo returned by a() seeds
     * the constructor, and then each optional collaborator is fetched, converted and passed in
     * through one chained sequence of calls. Because every converter passes null through, a
     * collaborator the remote side lacks is set as null. Any RemoteException along the way
     * abandons the partly built task, and the method returns null.
     */
    public static com.ss.android.socialbase.downloader.model.$1111111 toDownloadTask(final com.ss.android.socialbase.downloader.model.$LLLLLLL downloadTaskAidl) {
        if (downloadTaskAidl == null) {
            return null;
        }
        try {
            final com.ss.android.socialbase.downloader.model.$1111111 downloadTask = new com.ss.android.socialbase.downloader.model.$1111111(downloadTaskAidl.a());
            downloadTask.$LLLLLLLLLLLLLLLLLLLLL(toChunkCountCalculator(downloadTaskAidl.b())).L(toDownloadEventListener(downloadTaskAidl.c())).m(toTaskCondition(downloadTaskAidl.e())).$111111111111111111111111111(toExceptionListener(downloadTaskAidl.f())).x(toMonitorDepend(downloadTaskAidl.j())).$$LLLLLLLLLLLLLLL(toForbiddenHandler(downloadTaskAidl.g())).$LLLLLLLLLLLLLLLLLLLLLLLLLLL(toDiskSpaceHandler(downloadTaskAidl.i())).$$11111111111111(toUriProvider(downloadTaskAidl.k())).K(toDownloadInfoFilter(downloadTaskAidl.d())).W(toValueCalculator(downloadTaskAidl.h()));
            // The single listener for each of MAIN, SUB and NOTIFICATION is looked up by the
            // type's ordinal. It is registered under the binder object's hashCode, not under the
            // listener's getId as addSparseArray does. When b returns null for a type, for example
            // when the remote task has no SUB listener, that registration is skipped.
            DownloadListenerAidl mainListener = downloadTaskAidl.b(ListenerType.MAIN.ordinal());
            if (mainListener != null) {
                downloadTask.r(mainListener.hashCode(), toDownloadListener(mainListener));
            }
            DownloadListenerAidl subListener = downloadTaskAidl.b(ListenerType.SUB.ordinal());
            if (subListener != null) {
                downloadTask.h0(subListener.hashCode(), toDownloadListener(subListener));
            }
            DownloadListenerAidl notificationListener = downloadTaskAidl.b(ListenerType.NOTIFICATION.ordinal());
            if (notificationListener != null) {
                downloadTask.N(notificationListener.hashCode(), toDownloadListener(notificationListener));
            }
            // The per-type listener collections are copied after the single listeners, and the
            // handler list is copied last. Each helper makes more binder calls and can throw
            // RemoteException, which the surrounding catch turns into a null result.
            addSparseArray(downloadTask, downloadTaskAidl, ListenerType.MAIN);
            addSparseArray(downloadTask, downloadTaskAidl, ListenerType.SUB);
            addSparseArray(downloadTask, downloadTaskAidl, ListenerType.NOTIFICATION);
            addChunks(downloadTask, downloadTaskAidl);
            return downloadTask;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void addChunks(com.ss.android.socialbase.downloader.model.$1111111 downloadTask, com.ss.android.socialbase.downloader.model.$LLLLLLL downloadTaskAidl) throws RemoteException {
        // The loop condition calls l() again on every pass, so the count is read over binder once
        // per iteration plus once at the end.
        for (int i = 0; i < downloadTaskAidl.l(); i++) {
            DownloadInfoHandlerAidl handler = downloadTaskAidl.$LLLLLLLLLLLL(i);
            // Null entries are skipped. For example, with a count of 3 and a null at index 1, only
            // two handlers are added, in their original order.
            if (handler != null) {
                downloadTask.$LLLLLLL(toDownloadInfoHandler(handler));
            }
        }
    }

    /**
     * Stub side of the forbidden exchange: the incoming binder callback is wrapped locally, so the
     * local handler can call back across the process boundary.
     */
    public static ForbiddenHandlerAidl toForbiddenHandlerAidl(final ForbiddenHandler forbiddenHandler) {
        if (forbiddenHandler == null) {
            return null;
        }
        return new ForbiddenHandlerAidl.Stub() {
            @Override
            public boolean onForbidden(ForbiddenCallbackAidl forbiddenCallbackAidl) throws RemoteException {
                return forbiddenHandler.onForbidden(ItemProvider.toForbiddenCallback(forbiddenCallbackAidl));
            }
        };
    }

    /**
     * Local view of a remote ForbiddenCallback. A failed onCallback is printed and ignored, and a
     * failed hasCallback reports false, so a dead binder looks like having no callback.
     */
    public static ForbiddenCallback toForbiddenCallback(final ForbiddenCallbackAidl forbiddenCallbackAidl) {
        if (forbiddenCallbackAidl == null) {
            return null;
        }
        return new ForbiddenCallback() {
            @Override
            public void onCallback(List<String> list) {
                try {
                    forbiddenCallbackAidl.onCallback(list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean hasCallback() {
                try {
                    return forbiddenCallbackAidl.hasCallback();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Remote condition as a local TaskCondition; when the binder call fails, the condition counts
     * as not met.
     */
    public static TaskCondition toTaskCondition(final TaskConditionAidl taskConditionAidl) {
        if (taskConditionAidl == null) {
            return null;
        }
        return new TaskCondition() {
            @Override
            public boolean isMet() {
                try {
                    return taskConditionAidl.isMet();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Adapts a remote ChunkCountAidl to the local $LLLLLLLLLLLLLLL_2 type, whose a(long) forwards
     * its argument to calculate.
     */
    public static com.ss.android.socialbase.downloader.downloader.$LLLLLLLLLLLLLLL_2 toChunkCountCalculator(final ChunkCountAidl chunkCountProvider) {
        if (chunkCountProvider == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.downloader.$LLLLLLLLLLLLLLL_2() {
            @Override
            public int a(long j) {
                // If the remote call fails, the result is 0 instead of an exception.
                try {
                    return chunkCountProvider.calculate(j);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    /**
     * Same pattern for ValueCalculatorAidl: a(i, i2) forwards both ints to calculate and yields 0L
     * when the binder call fails.
     */
    public static $LLLLLLLLLLLLLLLLLLLLLLLLLLL toValueCalculator(final ValueCalculatorAidl valueCalculatorAidl) {
        if (valueCalculatorAidl == null) {
            return null;
        }
        return new $LLLLLLLLLLLLLLLLLLLLLLLLLLL() {
            @Override
            public long a(int i, int i2) {
                try {
                    return valueCalculatorAidl.calculate(i, i2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return 0L;
            }
        };
    }

    /**
     * Exposes a local task as a binder stub. Each getter converts the task's current collaborator
     * on every call, so the remote side gets a fresh wrapper each time and sees later changes to
     * the task. A collaborator that is null on the task arrives as null.
     */
    public static com.ss.android.socialbase.downloader.model.$LLLLLLL toDownloadTaskAidl(final com.ss.android.socialbase.downloader.model.$1111111 downloadTask) {
        if (downloadTask == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.model.$LLLLLLL._1111111() {
            @Override
            public DownloadInfoHandlerAidl $LLLLLLLLLLLL(int index) throws RemoteException {
                return ItemProvider.toDownloadInfoHandlerAidl(downloadTask.$$11111111111111111111111(index));
            }

            @Override
            public DownloadInfo a() throws RemoteException {
                return downloadTask.$$LLLLLLLLLLLLLLLLLLLLLLLLLL();
            }

            @Override
            public ChunkCountAidl b() throws RemoteException {
                return ItemProvider.toChunkCountAidl(downloadTask.$$1111111111111111111());
            }

            @Override
            public DownloadEventListenerAidl c() throws RemoteException {
                return ItemProvider.toDownloadEventListenerAidl(downloadTask.f());
            }

            @Override
            public DownloadInfoFilterAidl d() throws RemoteException {
                return ItemProvider.toDownloadInfoFilterAidl(downloadTask.e());
            }

            @Override
            public TaskConditionAidl e() throws RemoteException {
                return ItemProvider.toTaskConditionAidl(downloadTask.c());
            }

            @Override
            public ExceptionListenerAidl f() throws RemoteException {
                return ItemProvider.toExceptionListenerAidl(downloadTask.$$LLLLLLLLLLLLLLLLLLL());
            }

            @Override
            public ForbiddenHandlerAidl g() throws RemoteException {
                return ItemProvider.toForbiddenHandlerAidl(downloadTask.a());
            }

            @Override
            public ValueCalculatorAidl h() throws RemoteException {
                return ItemProvider.toValueCalculatorAidl(downloadTask.g());
            }

            @Override
            public DiskSpaceHandlerAidl i() throws RemoteException {
                return ItemProvider.toDiskSpaceHandlerAidl(downloadTask.$$LLLLLLLLLLLLLLLLLLLLL());
            }

            @Override
            public MonitorDependAidl j() throws RemoteException {
                return ItemProvider.toMonitorDependAidl(downloadTask.d());
            }

            @Override
            public UriProviderAidl k() throws RemoteException {
                return ItemProvider.toUriProviderAidl(downloadTask.$$11111111111111111111111111111());
            }

            @Override
            public int l() throws RemoteException {
                return downloadTask.$$111111111111111111111111().size();
            }

            @Override
            public int a(int i) throws RemoteException {
                return downloadTask.$$LLLLLLLLLLLLLLLLLLLLLLLLLLL(DownloadUtils.toListenerType(i));
            }

            @Override
            public DownloadListenerAidl b(int i) throws RemoteException {
                return ItemProvider.toDownloadListenerAidl(downloadTask.h(DownloadUtils.toListenerType(i)), i != ListenerType.SUB.ordinal());
            }

            @Override
            public DownloadListenerAidl a(int i, int i2) throws RemoteException {
                return ItemProvider.toDownloadListenerAidl(downloadTask.$$111111111111111111111111111(DownloadUtils.toListenerType(i), i2), i != ListenerType.SUB.ordinal());
            }
        };
    }

    /**
     * Collects the remote listeners of one type into a SparseArray keyed by each listener's
     * getId(), and hands it to the task together with the type through b0.
     */
    private static void addSparseArray(com.ss.android.socialbase.downloader.model.$1111111 downloadTask, com.ss.android.socialbase.downloader.model.$LLLLLLL downloadTaskAidl, ListenerType listenerType) throws RemoteException {
        SparseArray<DownloadListener> sparseArray = new SparseArray<>();
        // The count a(ordinal) is queried again on each pass, and each entry is fetched with
        // a(ordinal, i).
        for (int i = 0; i < downloadTaskAidl.a(listenerType.ordinal()); i++) {
            DownloadListenerAidl listener = downloadTaskAidl.a(listenerType.ordinal(), i);
            // Null entries are skipped, and a repeated id overwrites the earlier entry: ids 7, 7,
            // 9 leave two entries, with key 7 holding the second listener.
            if (listener != null) {
                sparseArray.put(listener.getId(), toDownloadListener(listener));
            }
        }
        // The array is passed even when it is empty, so b0 is called exactly once for each type.
        downloadTask.b0(sparseArray, listenerType);
    }

    static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Local DownloadEventListener over a binder. Events are forwarded as they are, a failed accept
     * counts as refusal (false), and a failed getName yields null.
     */
    public static DownloadEventListener toDownloadEventListener(final DownloadEventListenerAidl downloadListener) {
        if (downloadListener == null) {
            return null;
        }
        return new DownloadEventListener() {
            @Override
            public void onEvent(int state, DownloadInfo downloadInfo, String type, String extra) {
                try {
                    downloadListener.onEvent(state, downloadInfo, type, extra);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean accept(boolean isOnlyWifi) {
                try {
                    return downloadListener.accept(isOnlyWifi);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public String getName() {
                try {
                    return downloadListener.getName();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * All three filter queries forward the DownloadInfo unchanged and fall back to false when the
     * binder call fails, so a broken connection makes every query answer false.
     */
    public static DownloadInfoFilter toDownloadInfoFilter(final DownloadInfoFilterAidl filterAidl) {
        if (filterAidl == null) {
            return null;
        }
        return new DownloadInfoFilter() {
            @Override
            public boolean accept(DownloadInfo downloadInfo) {
                try {
                    return filterAidl.accept(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean allow(DownloadInfo downloadInfo) {
                try {
                    return filterAidl.allow(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean check(DownloadInfo downloadInfo) {
                try {
                    return filterAidl.check(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Forwards key/value status changes; if the binder call fails, it is printed and the change is
     * not delivered.
     */
    public static StatusListener toStatusListener(final StatusListenerAidl statusListenerAidl) {
        if (statusListenerAidl == null) {
            return null;
        }
        return new StatusListener() {
            @Override
            public void onChanged(int key, int value) {
                try {
                    statusListenerAidl.onChanged(key, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Stub for a local ExceptionListener. Unlike toExceptionListener, it also forwards calls whose
     * DownloadInfo is null.
     */
    public static ExceptionListenerAidl toExceptionListenerAidl(final ExceptionListener exceptionListener) {
        if (exceptionListener == null) {
            return null;
        }
        return new ExceptionListenerAidl.Stub() {
            @Override
            public void onException(DownloadInfo downloadInfo, BaseException baseException, int i) throws RemoteException {
                exceptionListener.onException(downloadInfo, baseException, i);
            }
        };
    }

    public static TaskConditionAidl toTaskConditionAidl(final TaskCondition taskCondition) {
        if (taskCondition == null) {
            return null;
        }
        // Delegates directly, so an exception from the local condition propagates out of the stub
        // method.
        return new TaskConditionAidl.Stub() {
            @Override
            public boolean isMet() throws RemoteException {
                return taskCondition.isMet();
            }
        };
    }

    /**
     * Stub for a local DownloadInfoHandler; needHandle delegates directly.
     */
    public static DownloadInfoHandlerAidl toDownloadInfoHandlerAidl(final DownloadInfoHandler handler) {
        if (handler == null) {
            return null;
        }
        return new DownloadInfoHandlerAidl.Stub() {
            @Override
            public boolean needHandle(DownloadInfo downloadInfo) throws RemoteException {
                return handler.needHandle(downloadInfo);
            }

            @Override
            public void handle(DownloadInfo downloadInfo) throws RemoteException {
                // The stub method can declare only RemoteException, so the checked BaseException
                // from the local handler is wrapped in an unchecked IllegalArgumentException, with
                // the original kept as its cause.
                try {
                    handler.handle(downloadInfo);
                } catch (BaseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    /**
     * Local DownloadInfoHandler over a binder; needHandle treats a failed call as false, meaning
     * there is nothing to handle.
     */
    public static DownloadInfoHandler toDownloadInfoHandler(final DownloadInfoHandlerAidl handlerAidl) {
        if (handlerAidl == null) {
            return null;
        }
        return new DownloadInfoHandler() {
            @Override
            public boolean needHandle(DownloadInfo downloadInfo) {
                try {
                    return handlerAidl.needHandle(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void handle(DownloadInfo downloadInfo) throws BaseException {
                // Unlike the other wrappers, handle does not swallow a binder failure. It rethrows
                // it as a BaseException with code 1008 and the RemoteException as cause, so the
                // caller's BaseException handling sees the failure.
                try {
                    handlerAidl.handle(downloadInfo);
                } catch (RemoteException e) {
                    throw new BaseException(1008, e);
                }
            }
        };
    }

    /**
     * Stub side for disk-space handling. The callback arriving over binder is wrapped locally, so
     * when the local handler calls onComplete, the completion goes back to the remote caller.
     */
    public static DiskSpaceHandlerAidl toDiskSpaceHandlerAidl(final DiskSpaceHandler diskSpaceHandler) {
        if (diskSpaceHandler == null) {
            return null;
        }
        return new DiskSpaceHandlerAidl.Stub() {
            @Override
            public boolean handle(long contentLength, long remainSpace, DiskSpaceCallbackAidl callbackAidl) throws RemoteException {
                return diskSpaceHandler.handle(contentLength, remainSpace, ItemProvider.toDiskSpaceCallback(callbackAidl));
            }
        };
    }

    /**
     * Remote URI lookup as a local UriProvider. Null comes back both when the remote side returns
     * no URI and when the call fails, so callers cannot tell these cases apart.
     */
    public static UriProvider toUriProvider(final UriProviderAidl uriProviderAidl) {
        if (uriProviderAidl == null) {
            return null;
        }
        return new UriProvider() {
            @Override
            public Uri getUri(String name, String filePath) {
                try {
                    return uriProviderAidl.getUri(name, filePath);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Local BaseDownloadListener that forwards each overridden lifecycle callback to the binder
     * with the same arguments. Every forward catches RemoteException and only prints it, so a dead
     * remote listener raises nothing to the caller. Callbacks not overridden here keep
     * BaseDownloadListener's behaviour.
     */
    public static DownloadListener toDownloadListener(final DownloadListenerAidl downloadListenerAidl) {
        if (downloadListenerAidl == null) {
            return null;
        }
        return new BaseDownloadListener() {
            @Override
            public void onFailed(DownloadInfo downloadInfo, BaseException baseException) {
                try {
                    downloadListenerAidl.onFailed(downloadInfo, baseException);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPrepare(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onPrepare(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onStart(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onProgress(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onPause(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onSuccess(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(DownloadInfo downloadInfo, BaseException baseException) {
                try {
                    downloadListenerAidl.onRetry(downloadInfo, baseException);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onCancel(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFirstStart(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onFirstStart(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetryDelay(DownloadInfo downloadInfo, BaseException baseException) {
                try {
                    downloadListenerAidl.onRetryDelay(downloadInfo, baseException);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFirstSuccess(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onFirstSuccess(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIntercept(DownloadInfo downloadInfo) {
                try {
                    downloadListenerAidl.onIntercept(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static DownloadEventListenerAidl toDownloadEventListenerAidl(final DownloadEventListener downloadListener) {
        if (downloadListener == null) {
            return null;
        }
        return new DownloadEventListenerAidl.Stub() {
            @Override
            public void onEvent(int state, DownloadInfo downloadInfo, String type, String extra) throws RemoteException {
                downloadListener.onEvent(state, downloadInfo, type, extra);
            }

            @Override
            public boolean accept(boolean isOnlyWifi) throws RemoteException {
                return downloadListener.accept(isOnlyWifi);
            }

            @Override
            public String getName() throws RemoteException {
                return downloadListener.getName();
            }
        };
    }

    public static DownloadInfoFilterAidl toDownloadInfoFilterAidl(final DownloadInfoFilter filter) {
        if (filter == null) {
            return null;
        }
        return new DownloadInfoFilterAidl.Stub() {
            @Override
            public boolean accept(DownloadInfo downloadInfo) throws RemoteException {
                return filter.accept(downloadInfo);
            }

            @Override
            public boolean allow(DownloadInfo downloadInfo) throws RemoteException {
                return filter.allow(downloadInfo);
            }

            @Override
            public boolean check(DownloadInfo downloadInfo) throws RemoteException {
                return filter.check(downloadInfo);
            }
        };
    }

    /**
     * Stub exposing the local $LLLLLLLLLLLLLLLLLLLLLLLLLLL through calculate; it is the inverse of
     * toValueCalculator.
     */
    public static ValueCalculatorAidl toValueCalculatorAidl(final $LLLLLLLLLLLLLLLLLLLLLLLLLLL valueCalculator) {
        if (valueCalculator == null) {
            return null;
        }
        return new ValueCalculatorAidl.Stub() {
            @Override
            public long calculate(int i, int i2) throws RemoteException {
                return valueCalculator.a(i, i2);
            }
        };
    }

    public static StatusListenerAidl toStatusListenerAidl(final StatusListener statusListener) {
        if (statusListener == null) {
            return null;
        }
        // The status change is forwarded synchronously to the local listener.
        return new StatusListenerAidl.Stub() {
            @Override
            public void onChanged(int key, int value) {
                statusListener.onChanged(key, value);
            }
        };
    }

    /**
     * Inverse of toChunkCountCalculator: calculate forwards its long argument to a(long) and
     * returns that int.
     */
    public static ChunkCountAidl toChunkCountAidl(final com.ss.android.socialbase.downloader.downloader.$LLLLLLLLLLLLLLL_2 chunkCountCalculator) {
        if (chunkCountCalculator == null) {
            return null;
        }
        return new ChunkCountAidl.Stub() {
            @Override
            public int calculate(long j) throws RemoteException {
                return chunkCountCalculator.a(j);
            }
        };
    }

    public static UriProviderAidl toUriProviderAidl(final UriProvider uriProvider) {
        if (uriProvider == null) {
            return null;
        }
        return new UriProviderAidl.Stub() {
            @Override
            public Uri getUri(String name, String filePath) throws RemoteException {
                return uriProvider.getUri(name, filePath);
            }
        };
    }

    public static DownloadListenerAidl toDownloadListenerAidl(DownloadListener downloadListener, boolean z) {
        if (downloadListener == null) {
            return null;
        }
        return new DownloadListenerProxy(downloadListener, z);
    }

    /**
     * Stub over a local MonitorDepend; it is the receiving end of the string-encoded logs sent by
     * toMonitorDepend.
     */
    public static MonitorDependAidl toMonitorDependAidl(final MonitorDepend monitorDepend) {
        if (monitorDepend == null) {
            return null;
        }
        return new MonitorDependAidl.Stub() {
            @Override
            public void sendLog(String json) throws RemoteException {
                // Null or empty strings are ignored, and a string that is not valid JSON is
                // printed and dropped before it reaches the local MonitorDepend.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    monitorDepend.sendLog(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int[] getCodes() throws RemoteException {
                // getCodes is forwarded only when the local object is a BaseMonitorDepend; any
                // other MonitorDepend reports null.
                if (monitorDepend instanceof BaseMonitorDepend) {
                    return ((BaseMonitorDepend) monitorDepend).getCodes();
                }
                return null;
            }

            @Override
            public String getTag() throws RemoteException {
                return monitorDepend.getTag();
            }
        };
    }

    /**
     * Local ExceptionListener over a binder; events with a null DownloadInfo are dropped before
     * any binder call.
     */
    public static ExceptionListener toExceptionListener(final ExceptionListenerAidl exceptionListenerAidl) {
        if (exceptionListenerAidl == null) {
            return null;
        }
        return new ExceptionListener() {
            @Override
            public void onException(DownloadInfo downloadInfo, BaseException baseException, int i) {
                if (downloadInfo == null) {
                    return;
                }
                try {
                    exceptionListenerAidl.onException(downloadInfo, baseException, i);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Stub over a local DiskSpaceCallback; onComplete delegates directly.
     */
    public static DiskSpaceCallbackAidl toDiskSpaceCallbackAidl(final DiskSpaceCallback diskSpaceCallback) {
        if (diskSpaceCallback == null) {
            return null;
        }
        return new DiskSpaceCallbackAidl.Stub() {
            @Override
            public void onComplete() throws RemoteException {
                diskSpaceCallback.onComplete();
            }
        };
    }

    /**
     * Local DiskSpaceCallback over a binder; if the completion call fails, it is printed and not
     * delivered.
     */
    public static DiskSpaceCallback toDiskSpaceCallback(final DiskSpaceCallbackAidl diskSpaceCallbackAidl) {
        if (diskSpaceCallbackAidl == null) {
            return null;
        }
        return new DiskSpaceCallback() {
            @Override
            public void onComplete() {
                try {
                    diskSpaceCallbackAidl.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Local DiskSpaceHandler over a binder and the inverse of toDiskSpaceHandlerAidl. The local
     * callback is turned into a stub before the call, and a failed binder call reports false.
     */
    public static DiskSpaceHandler toDiskSpaceHandler(final DiskSpaceHandlerAidl diskSpaceHandlerAidl) {
        if (diskSpaceHandlerAidl == null) {
            return null;
        }
        return new DiskSpaceHandler() {
            @Override
            public boolean handle(long contentLength, long remainSpace, DiskSpaceCallback diskSpaceCallback) {
                try {
                    return diskSpaceHandlerAidl.handle(contentLength, remainSpace, ItemProvider.toDiskSpaceCallbackAidl(diskSpaceCallback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }
}
