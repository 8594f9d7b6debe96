/*
 * Sends a package name to a server address taken from the shared config. It builds a small JSON
 * request, encodes it, and posts it. The response goes to a ResultCallback that holds this task
 * and a new result object. Through the task, that callback reaches the context, package name and
 * model.
 */
package com.ss.android.downloadlib;

import com.ss.android.downloadlib.core.UpDownBase;

import android.content.Context;

import org.json.JSONObject;

/**
 * 将包名发送到服务端的 Runnable
 */
final class ReportTask implements Runnable {

    final String packageName;
    final Context context;
    final com.ss.android.downloadlib.core.DownloadModel model;

    ReportTask(String packageName, Context context, com.ss.android.downloadlib.core.DownloadModel model) {
        this.packageName = packageName;
        this.context = context;
        this.model = model;
    }

    @Override
    public void run() {
        JSONObject config = UpDownBase.getConfig();
        String signAddress = config.optString("s");
        JSONObject resultJson = new JSONObject();
        // The post address comes from joining two config values with UrlHelper.resolve.
        String apiAddress = com.ss.android.socialbase.appdownloader.util.UrlHelper.resolve(config.optString("x"), signAddress);
        JSONObject reqJson = new JSONObject();
        DownloadUtils.putSafely(reqJson, "t", "v");
        DownloadUtils.putSafely(reqJson, "p", packageName);
        // getBytes uses the platform default charset, and the encoder receives the full byte
        // length.
        byte[] targetBytes = reqJson.toString().getBytes();
        byte[] requestBytes = UpDownBase.getDataEncoder().encode(targetBytes, targetBytes.length);
        // The encoded body is posted as an octet-stream.
        UpDownBase.getNetworkClient().post(
                apiAddress,
                requestBytes,
                "application/octet-stream;tt-data=a",
                0,
                new ResultCallback(this, resultJson));
    }
}
