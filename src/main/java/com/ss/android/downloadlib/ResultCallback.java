/*
 * Handles the outcome of a ReportTask post. A response is passed to DownloadInfoProvider with the
 * task's details. A failure falls back to a market details link for the package and reports an
 * event.
 */
package com.ss.android.downloadlib;

import com.ss.android.downloadlib.ResultListener;

import android.net.Uri;

import org.json.JSONObject;

class ResultCallback implements ResultListener {
    final ReportTask owner;
    final JSONObject resultJson;

    ResultCallback(ReportTask owner, JSONObject resultJson) {
        this.owner = owner;
        this.resultJson = resultJson;
    }

    @Override
    public void onSuccess(String json) {
        ReportTask owner = this.owner;
        DownloadInfoProvider.onReportResponse(owner.context, owner.packageName, json, owner.model, resultJson);
    }

    @Override
    public void onFailure(Throwable error) {
        // On failure, the fallback looks up info for the package's market details URI.
        ItemClickListener.onItemClick(DownloadInfoProvider.getDownloadInfoByUri(owner.context, Uri.parse("market://details?id=" + owner.packageName)), owner.model);
        // A null error is recorded as the literal text null.
        DownloadUtils.putSafely(resultJson, "ttdownloader_message", error != null ? error.getMessage() : "null");
        DownloadInfoProvider.sendEvent(owner.model, resultJson, 7, 5);
    }
}
