/*
 * Static entry points for finding a core DownloadInfo by URI, URL, key, model, package name, class
 * and key pair, or source tag, and for checking whether one exists. Each method passes its
 * arguments unchanged to the DownloadInfoProvider method of the same name and returns that result,
 * so this class keeps no state.
 */
package com.ss.android.downloadlib;

import app.download.api.model.info.data.ArrowDrawable;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * 下载功能相关的 API，请通过此类调用相关的逻辑方法
 */
public class DownloadFacade {

    public static com.ss.android.downloadlib.core.DownloadInfo getDownloadInfoByUri(Context context, Uri uri) {
        return DownloadInfoProvider.getDownloadInfoByUri(context, uri);
    }

    public static com.ss.android.downloadlib.core.DownloadInfo getDownloadInfoByUrl(Context context, String url, app.download.api.model.info.data.DownloadExtra extra) {
        return DownloadInfoProvider.getDownloadInfoByUrl(context, url, extra);
    }

    /**
     * The extra argument is marked non-null, so callers must always supply one even when they only
     * have the key.
     */
    public static com.ss.android.downloadlib.core.DownloadInfo getDownloadInfoByKey(String downloadId, @NonNull app.download.api.model.info.data.DownloadExtra extra) {
        return DownloadInfoProvider.getDownloadInfoByKey(downloadId, extra);
    }

    public static com.ss.android.downloadlib.core.DownloadInfo getDownloadInfoByModel(Context context, com.ss.android.downloadlib.core.DownloadModel model, String url) {
        return DownloadInfoProvider.getDownloadInfoByModel(context, model, url);
    }

    public static com.ss.android.downloadlib.core.DownloadInfo getDownloadInfoByName( Context context , String packageName) {
        return DownloadInfoProvider.getDownloadInfoByName(context, packageName);
    }

    /**
     * The extra argument is marked non-null; the class name and key are passed through as given.
     */
    public static com.ss.android.downloadlib.core.DownloadInfo getDownloadInfoByPair(@NonNull ArrowDrawable extra, String className, String key) {
        return DownloadInfoProvider.getDownloadInfoByPair(extra, className, key);
    }

    public static com.ss.android.downloadlib.core.DownloadInfo getDownloadInfoByTag(Context context, String source) {
        return DownloadInfoProvider.getDownloadInfoByTag(context, source);
    }

    /**
     * Gives only a yes or no answer for the source, without returning the info itself.
     */
    public static boolean hasDownloadInfo(Context context, String source) {
        return DownloadInfoProvider.hasDownloadInfo(context, source);
    }
}
