/*
 * Builds a single shared download component and routes download, task, cancel and enable requests
 * to a shared item provider. Construction itself is posted to TaskRunner. It sets the global
 * context and then wires the downloader manager, app status checker, settings provider, callback,
 * monitor, action interceptor, event handler, service factory and file provider. Request methods
 * post their work to TaskRunner and return at once, so no result reaches the caller. getInstance
 * returns null until the posted construction has run.
 */
package com.ss.android.downloadlib;

import sdk.download.api.base.common.PermissionHandler;
import sdk.download.api.base.common.config.ItemClickListener;
import sdk.download.api.base.common.config.ButtonClickListener;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.ss.android.downloadlib.util.GlobalInfo;
import com.ss.android.downloadlib.util.DownloadEventHandler;
import com.ss.android.socialbase.appdownloader.DownloadGlobalUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class DownloadComponent {
    /**
     * Volatile, so a thread reading this outside the lock sees the instance published by
     * setInstance from the posted task.
     */
    private static volatile DownloadComponent sInstance = null;
    /**
     * Set once inside the lock and never cleared, so at most one construction task is ever posted.
     */
    private static boolean sConstructionPosted = false;
    private final ItemProvider mHelper;
    private final PermissionHandler mDispatcher;
    /**
     * Holds the construction time until refreshLastUpdateTime overwrites it.
     */
    private long mLastUpdateTime;
    private final sdk.download.api.extra.common.ShareListener mStore;
    /**
     * Not final: getSettings fills it on first use.
     */
    private sdk.download.api.extra.common.ShareHandler mSettings;

    /**
     * The context is stored first because every later step reads it back through
     * GlobalInfo.getContext(). One interceptor instance goes to both the global utils and the
     * download manager, so both see the same action handling.
     */
    private void init(Context context) {
        GlobalInfo.setContext(context);
        com.ss.android.socialbase.downloader.downloader.DownloadManager.getInstance(GlobalInfo.getContext());
        com.ss.android.downloadlib.util.AppStatusChecker.getInstance().init();
        DownloadGlobalUtils.getInstance().init(GlobalInfo.getContext(), "misc_config", new DownloadSettingsProvider(), new AppDownloadCallback(context), new AppDownloadMonitor());
        DownloadActionInterceptor actionInterceptor = new DownloadActionInterceptor();
        DownloadGlobalUtils.getInstance().setActionListener(actionInterceptor);
        com.ss.android.socialbase.downloader.downloader.DownloadManager.getInstance(context).setActionInterceptor(actionInterceptor);
        DownloadGlobalUtils.getInstance().setEventHandler(new DownloadEventHandler());
        com.ss.android.socialbase.downloader.downloader.DownloaderFactory.getInstance(new DownloadServiceFactory());
        DownloadGlobalUtils.getInstance().setFileProvider(DownloadFileProvider.getInstance());
    }

    /**
     * The helper and dispatcher are set before init, but the share listener is created only after
     * init has wired the global state.
     */
    private DownloadComponent(Context context) {
        this.mHelper = ItemProvider.getInstance();
        this.mDispatcher = new UpDownAdapter();
        this.mLastUpdateTime = System.currentTimeMillis();
        init(context);
        this.mStore = ShareListenerFactory.create();
    }

    /**
     * Any call made before the posted task runs returns null. For example, if two threads call at
     * once, both see null, one enters the lock first and posts the task, and the other finds the
     * flag set and also returns null.
     */
    public static DownloadComponent getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadComponent.class) {
                if (sInstance == null && !sConstructionPosted) {
                    sConstructionPosted = true;
                    TaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadComponent.setInstance(new DownloadComponent(context));
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    /**
     * The posted construction task calls this to publish the new instance.
     */
    static DownloadComponent setInstance(DownloadComponent component) {
        sInstance = component;
        return component;
    }

    /**
     * Static bridge that lets the anonymous runnables reach the private helper of the captured
     * component.
     */
    static ItemProvider getHelperOf(DownloadComponent component) {
        return component.getHelper();
    }

    private ItemProvider getHelper() {
        return this.mHelper;
    }

    public PermissionHandler getDispatcher() {
        return this.mDispatcher;
    }

    /**
     * A null or empty url returns null without querying the global utils.
     */
    public DownloadInfo getDownloadInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return DownloadGlobalUtils.getInstance().getDownloadInfo(GlobalInfo.getContext(), url);
    }

    public void registerListener(sdk.download.api.base.common.download.DownloadInterceptor prevention) {
        getHelper().register(prevention);
    }

    /**
     * Like the other request methods, this captures this component and its final arguments in a
     * runnable, posts it and returns. The helper runs the download only when TaskRunner executes
     * the runnable.
     */
    @MainThread
    public void startDownload(final String url, final long id, final int actionType, final sdk.download.api.base.common.download.DownloadEventConfig eventConfig, final sdk.download.api.base.common.download.DownloadController controller, final ButtonClickListener buttonClickListener, final ItemClickListener itemClickListener) {
        DownloadComponent component = this;
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DownloadComponent.getHelperOf(component).download(url, id, actionType, eventConfig, controller, buttonClickListener, itemClickListener);
            }
        });
    }

    public long getLastUpdateTime() {
        return this.mLastUpdateTime;
    }

    /**
     * Creates the share handler on the first call and returns the same object on later calls.
     */
    public sdk.download.api.extra.common.ShareHandler getSettings() {
        if (this.mSettings == null) {
            this.mSettings = ShareHandlerFactory.create();
        }
        return this.mSettings;
    }

    public String getAppId() {
        return GlobalInfo.getAppId();
    }

    /**
     * Posts the task start to the helper, with the same deferred, fire-and-forget behaviour as
     * startDownload.
     */
    @MainThread
    public void startTask(final Context context, final int id, final sdk.download.api.base.common.download.DownloadStatusListener statusListener, final sdk.download.api.base.common.download.DownloadModel model) {
        DownloadComponent component = this;
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DownloadComponent.getHelperOf(component).startTask(context, id, statusListener, model);
            }
        });
    }

    /**
     * The cancel request reaches the helper only when the posted runnable runs.
     */
    @MainThread
    public void cancelDownload(final String url, final int id) {
        DownloadComponent component = this;
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DownloadComponent.getHelperOf(component).cancel(url, id);
            }
        });
    }

    @MainThread
    public void startDownloadWithCallback(final String url, final long id, final int actionType, final sdk.download.api.base.common.download.DownloadEventConfig eventConfig, final sdk.download.api.base.common.download.DownloadController controller) {
        DownloadComponent component = this;
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DownloadComponent.getHelperOf(component).downloadWithCallback(url, id, actionType, eventConfig, controller);
            }
        });
    }

    /**
     * The enabled flag is applied by the helper only after the posted runnable runs.
     */
    @MainThread
    public void setDownloadEnabled(final String url, final boolean enabled) {
        DownloadComponent component = this;
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                DownloadComponent.getHelperOf(component).setEnabled(url, enabled);
            }
        });
    }

    public void refreshLastUpdateTime() {
        this.mLastUpdateTime = System.currentTimeMillis();
    }

    public sdk.download.api.extra.common.ShareListener getStore() {
        return this.mStore;
    }

    /**
     * Releases through ResourceManager only. sInstance is left set, so getInstance keeps returning
     * this component.
     */
    public void release() {
        ResourceManager.getInstance().release();
    }
}
