/*
 * Hands out one of two lazily created Downloader singletons. In the main process while
 * DownloaderFactory reports IPC mode, it returns one built by DownloaderFactory's builder;
 * otherwise it returns a DownloadServiceProxy. Each is created at most once, using double-checked
 * locking on the class over volatile fields.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderFactory;

public class DownloaderProvider {
    private static volatile Downloader instance;
    private static volatile Downloader ipcInstance;

    public static Downloader getInstance(boolean isMainProcess) {
        // The choice is made on every call, so if isIpcMode changes, later callers can receive the
        // other instance.
        if (isMainProcess && DownloaderFactory.isIpcMode()) {
            if (ipcInstance == null) {
                synchronized (DownloaderProvider.class) {
                    if (ipcInstance == null) {
                        ipcInstance = DownloaderFactory.getBuilder().build();
                    }
                }
            }
            return ipcInstance;
        } else {
            if (instance == null) {
                synchronized (DownloaderProvider.class) {
                    if (instance == null) {
                        instance = new DownloadServiceProxy();
                    }
                }
            }
            return instance;
        }
    }


}
