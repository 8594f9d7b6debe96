/*
 * Session object that keeps a config, the application Context and a numeric session id, and turns
 * each listener call into ServiceRegistry.invoke with a fixed methodId and the id as the long
 * argument. An id of -1 marks an invalid session: id lookup, event recording and user-id sync are
 * skipped, while getHeaders still invokes with whatever id it holds.
 */
package app.sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 监控 session：持有配置、application Context 与 session id，各操作经
 * {@link ServiceRegistry#invoke} 转发；session id 为 -1 时视为无效。
 */
public final class MonitorSession implements SessionBridge.SessionListener {

    private MonitorConfig config;
    private Context context;
    private long sessionId;

    MonitorSession(MonitorConfig config, Context context, long sessionId) {
        if (config == null) throw new NullPointerException("config could not be null");
        if (context == null) throw new NullPointerException("context could not be null");
        this.config = config;
        // Keeping the application Context rather than the caller's means holding the session does
        // not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.sessionId = sessionId;
    }

    /**
     * 返回 session id 字符串；session 无效时返回 {@code ""}。
     */
    @Override
    public String getSessionId() {
        long nativeAddr = sessionId;
        if (nativeAddr != -1) {
            return (String) ServiceRegistry.invoke(33554439, 0, nativeAddr, null, null);
        }
        return "";
    }

    /**
     * 为请求取头字段；返回结果按 key / value 交替排列，成对放入 map，null 项跳过。
     */
    @Override
    public Map<String, String> getHeaders(String url, byte[] body) {
        Map<String, String> headers = new HashMap<>();
        if (url != null && url.length() != 0) {
            // The request body travels as the Object argument, and the result is cast to a flat
            // String array.
            String[] flat = (String[]) ServiceRegistry.invoke(33554438, 0, sessionId, url, body);
            // A null or odd-length result gives an empty map; for example {"a","1","b",null} keeps
            // only a=1.
            if (flat != null && flat.length % 2 == 0) {
                for (int i = 0; i < flat.length; i += 2) {
                    String key = flat[i];
                    String value = flat[i + 1];
                    if (key != null && value != null) {
                        headers.put(key, value);
                    }
                }
            }
        }
        return headers;
    }

    /**
     * 记录一个事件；事件名为空或 session 无效时忽略。
     */
    @Override
    public void recordEvent(String eventName) {
        if (sessionId != -1 && !TextUtils.isEmpty(eventName)) {
            ServiceRegistry.invoke(33554433, 0, sessionId, eventName, context);
        }
    }

    /**
     * 更新配置中的 userId，session 有效时同步下去。
     */
    @Override
    public void setUserId(String userId) {
        // The config is updated even for an invalid session, so the value is kept locally either
        // way.
        config.userId = userId;
        if (sessionId != -1) {
            ServiceRegistry.invoke(33554434, 0, sessionId, userId, context);
        }
    }

}
