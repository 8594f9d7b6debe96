/*
 * Dispatcher backed by the SDKMonitor library. initFromConfig parses the config JSON, registers
 * config and report URL lists under the app id, removes two keys, initializes SDKMonitor and
 * stores the instance that the report methods forward to. Until that completes the monitor field
 * is null and each report is dropped.
 */
package app.sdk.monitor;

import android.content.Context;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于 {@link SDKMonitor} 的监控实现：上报方法透传给
 * {@link SDKMonitor#monitorSLA} / {@link SDKMonitor#monitorEvent} / {@link SDKMonitor#monitorApiError}；
 * {@link #initFromConfig(String)} 解析配置 JSON 后调 {@code SDKMonitorUtils.initMonitor} 并取实例。
 */
public final class SdkMonitorHandler extends MonitorDispatcher {

    /**
     * Null until initFromConfig completes; each report method checks it before forwarding.
     */
    private SDKMonitor monitor;

    @Override
    public void reportSla(
            long durationMillis, long startTimeMillis, String name, String extraInfo, String method,
            int status, JSONObject extraJson) {
        if (monitor == null) {
            return;
        }
        monitor.monitorSLA(durationMillis, startTimeMillis, name, extraInfo, method, status, extraJson);
    }

    @Override
    public void reportEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
        if (monitor == null) {
            return;
        }
        // An event is sent only if category or metric has at least one key; extra alone is not
        // enough, so category {} with metric {"cost":12} is sent, while both empty is dropped.
        if (category != null && category.length() > 0 || metric != null && metric.length() > 0) {
            monitor.monitorEvent(name, category, metric, extra);
        }
    }

    @Override
    public boolean initFromConfig(String configJson) {
        Context context = AppContext.instance().getContext();
        JSONObject config = null;
        // A null or unparseable config returns false without touching SDKMonitor.
        if (configJson != null) {
            try {
                config = new JSONObject(configJson);
            } catch (JSONException e) {
                String errFmt = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
            }
        }
        if (config == null) {
            return false;
        }
        String appId = null;
        String reportUrl = null;
        // A JSONException anywhere in this block skips the rest of it, but initialization still
        // goes on below, with appId possibly null.
        try {
            appId = config.getString((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            reportUrl = config.getString((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            List<String> configUrls = new ArrayList<>();
            List<String> reportUrls = new ArrayList<>();
            JSONArray configArray = config.getJSONArray((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            JSONArray reportArray = config.getJSONArray((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
            for (int i = 0; i < configArray.length(); i++) {
                configUrls.add(configArray.getString(i));
            }
            for (int i = 0; i < reportArray.length(); i++) {
                reportUrls.add(reportArray.getString(i));
            }
            // Empty URL lists return false before anything is registered or initialized.
            if (configUrls.size() <= 0 || reportUrls.size() <= 0) {
                return false;
            }
            // The URL lists are registered under appId before initMonitor runs.
            SDKMonitorUtils.setConfigUrl(appId, configUrls);
            SDKMonitorUtils.setDefaultReportUrl(appId, reportUrls);
        } catch (JSONException e) {
            // 字段缺失时仍继续初始化
            String err0Fmt = (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
        }

        // These two keys are removed from the config before it is passed to initMonitor.
        config.remove((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));
        config.remove((String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{}));

        SDKMonitorUtils.initMonitor(context, appId, config, new SDKMonitor.IGetExtendParams() {});
        // The instance is looked up by the same appId used to initialize, and true is returned
        // whether or not the lookup gave a non-null instance.
        monitor = SDKMonitorUtils.getInstance(appId);
        return true;
    }

    @Override
    public void reportApiError(
            long durationMillis, long startTimeMillis, String name, String extraInfo, String method,
            int status, JSONObject extraJson) {
        if (monitor == null) {
            return;
        }
        monitor.monitorApiError(durationMillis, startTimeMillis, name, extraInfo, method, status, extraJson);
    }
}
