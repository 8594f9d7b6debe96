/*
 * Dispatcher chosen when the SDKMonitor flag is off: every report is dropped, and because
 * initFromConfig returns false, methodId 131073 answers null through the inherited dispatch.
 */
package app.sdk.monitor;

import org.json.JSONObject;

/**
 * {@link MonitorDispatcher} 的静默实现：所有上报直接丢弃，初始化固定返回 false。
 */
public final class NoOpMonitor extends MonitorDispatcher {

    @Override
    public void reportSla(
            long durationMillis, long startTimeMillis, String name, String extraInfo, String method,
            int status, JSONObject extraJson) {
    }

    @Override
    public void reportEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
    }

    @Override
    public boolean initFromConfig(String configJson) {
        return false;
    }

    @Override
    public void reportApiError(
            long durationMillis, long startTimeMillis, String name, String extraInfo, String method,
            int status, JSONObject extraJson) {
    }
}
