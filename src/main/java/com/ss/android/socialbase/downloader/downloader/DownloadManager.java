/*
 * Singleton front end over DownloaderBase. Loading the class installs DownloadImplFactory into
 * DownloaderFactory before any instance exists. getInstance uses double-checked locking on the
 * volatile field, so DownloaderFactory.init(context) runs once, on first creation, and later calls
 * ignore their context.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadTask;

public class DownloadManager extends DownloaderBase {
    static {
        DownloaderFactory.setFactory(new DownloadImplFactory());
    }
    private static volatile DownloadManager instance = null;

    private DownloadManager() {}
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    DownloaderFactory.init(context);
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }
    public static synchronized void register(ArrowDrawable arrowDrawable) {
        registerInternal(arrowDrawable, false);
    }

    /**
     * Static synchronized, so it shares the DownloadManager.class lock with the creation block in
     * getInstance. A null argument is ignored. With no instance yet, the instance comes from
     * createInstance. Otherwise the factory takes the argument if it has none registered. An
     * existing registration is replaced only when replace is true, which register never passes.
     */
    public static synchronized void registerInternal(ArrowDrawable arrowDrawable, boolean replace) {
        if (arrowDrawable == null) {
            return;
        }
        if (instance == null) {
            instance = arrowDrawable.createInstance();
        } else if (!DownloaderFactory.isRegistered()) {
            DownloaderFactory.registerArrowDrawable(arrowDrawable);
        } else if (replace) {
            DownloaderFactory.replace(arrowDrawable);
        }
    }

    DownloadManager(ArrowDrawable arrowDrawable) {
        DownloaderFactory.registerArrowDrawable(arrowDrawable);
    }
    public static DownloadTask createDownloadModel(Context context) {
        return DownloaderBase.createDownloadModel(context);
    }

}
