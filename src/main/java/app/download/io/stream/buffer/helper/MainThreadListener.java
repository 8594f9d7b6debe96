/*
 * Adapts binder download callbacks to a local listener. Each event callback either calls the
 * matching method on delegate on the calling thread or, when runOnMainThread is set, wraps its
 * arguments in a small Runnable and posts it to the handler from ItemProvider.getMainHandler().
 * That Runnable later reads delegate back through this listener. Both fields are fixed at
 * construction, so every event callback of one instance takes the same route.
 */
package app.download.io.stream.buffer.helper;

import app.download.io.stream.buffer.listener.DownloadListener;
import app.download.io.stream.buffer.listener.DownloadRequestKey;
import app.download.io.stream.buffer.listener.showAtRect;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Binder listener that forwards each callback to a local listener,
 * either directly or posted to the main thread.
 */
final class MainThreadListener extends showAtRect.Stub {
    /**
     * Receives the forwarded events; posted Runnables read it through this listener when they run
     * rather than holding their own reference.
     */
    final DownloadRequestKey delegate;
    /**
     * When true, each callback posts and returns at once, and the delegate runs later on the
     * handler's thread. When false, the delegate runs synchronously on the calling thread, and any
     * exception it throws propagates to the caller.
     */
    final boolean runOnMainThread;

    MainThreadListener(DownloadRequestKey delegate, boolean runOnMainThread) {
        this.delegate = delegate;
        this.runOnMainThread = runOnMainThread;
    }

    @Override
    public void onPrepare(final DownloadInfo info) throws RemoteException {
        // Only info reaches the Runnable. The call returns before the delegate sees the event, and
        // events posted to the same handler run in the order they were posted.
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardPrepareRunnable(this, info));
        } else {
            delegate.onPrepare(info);
        }
    }

    @Override
    public void onStart(final DownloadInfo info) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardStartRunnable(this, info));
        } else {
            delegate.onStart(info);
        }
    }

    @Override
    public void onProgress(final DownloadInfo info) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardProgressRunnable(this, info));
        } else {
            delegate.onProgress(info);
        }
    }

    @Override
    public void onExtraEvent(final DownloadInfo info) throws RemoteException {
        // Only a delegate that is a DownloadListener receives extra events; for any other delegate
        // the event is dropped. The check also guarantees that the cast in
        // ForwardExtraEventRunnable succeeds.
        if (delegate instanceof DownloadListener) {
            if (runOnMainThread) {
                ItemProvider.getMainHandler().post(new ForwardExtraEventRunnable(this, info));
            } else {
                ((DownloadListener) delegate).onExtraEvent(info);
            }
        }
    }

    @Override
    public void onBegin(final DownloadInfo info) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ListenerStartRunnable(this, info));
        } else {
            delegate.onBegin(info);
        }
    }

    @Override
    public void onFinish(final DownloadInfo info) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardFinishRunnable(this, info));
        } else {
            delegate.onFinish(info);
        }
    }

    @Override
    public void onRetry(final DownloadInfo info) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardRetryRunnable(this, info));
        } else {
            delegate.onRetry(info);
        }
    }

    @Override
    public void onFailed(final DownloadInfo info, final BaseException e) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardFailedRunnable(this, info, e));
        } else {
            delegate.onFailed(info, e);
        }
    }

    @Override
    public void onCancel(final DownloadInfo info) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardCancelRunnable(this, info));
        } else {
            delegate.onCancel(info);
        }
    }

    @Override
    public void onWarn(final DownloadInfo info, final BaseException e) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ForwardWarnRunnable(this, info, e));
        } else {
            delegate.onWarn(info, e);
        }
    }

    @Override
    public void onPause(final DownloadInfo info) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ListenerCallbackRunnable(this, info));
        } else {
            delegate.onPause(info);
        }
    }

    @Override
    public void onError(final DownloadInfo info, final BaseException e) throws RemoteException {
        if (runOnMainThread) {
            ItemProvider.getMainHandler().post(new ListenerErrorRunnable(this, info, e));
        } else {
            delegate.onError(info, e);
        }
    }

    /**
     * Returns the delegate's hash rather than this wrapper's, so two wrappers built around the
     * same delegate report the same value.
     */
    @Override
    public int getListenerHashCode() throws RemoteException {
        return delegate.hashCode();
    }
}
