/*
 * Base for monitoring backends, reached both through ServiceRegistry dispatch and directly through
 * a static current instance. dispatch turns methodId 131073 into initFromConfig and 131074 into
 * reportEvent, building three JSON objects from a String array. TimingRecorder measures wall-clock
 * durations and sends them to whichever instance setInstance last stored, so start should come
 * before a finish call.
 */
package app.sdk.monitor;

import org.json.JSONObject;

/**
 * 监控 handler 抽象：methodId 131073 用配置 JSON 初始化监控后端，131074 上报事件。
 */
public abstract class MonitorDispatcher extends ServiceRegistry.BaseHandler {

    /** SLA 上报。 */
    public abstract void reportSla(
            long durationMillis,
            long startTimeMillis,
            String name,
            String extraInfo,
            String method,
            int status,
            JSONObject extraJson);

    /** 业务事件上报。 */
    public abstract void reportEvent(
            String name, JSONObject category, JSONObject metric, JSONObject extra);

    /**
     * 用配置 JSON 初始化监控后端，成功返回 true。
     */
    public abstract boolean initFromConfig(String configJson);

    /**
     * API 错误上报。
     */
    public abstract void reportApiError(
            long durationMillis,
            long startTimeMillis,
            String name,
            String extraInfo,
            String method,
            int status,
            JSONObject extraJson);

    /**
     * 当前生效的 dispatcher，由 {@link MonitorBootstrap} 写入。
     */
    private static MonitorDispatcher sInstance;

    /**
     * Synchronized together with getInstance, so a dispatcher stored on one thread is visible to
     * recorders on other threads.
     */
    public static synchronized void setInstance(MonitorDispatcher dispatcher) {
        sInstance = dispatcher;
    }

    public static synchronized MonitorDispatcher getInstance() {
        return sInstance;
    }

    /**
     * 按 methodId 分发：初始化成功时返回非 null 结果，其余情况返回 null。
     */
    @Override
    public Object dispatch(int methodId, int paramsInt0,
                           long paramsIdx, String paramsRfc, Object paramsCtx) throws Throwable {
        if (methodId == 131073) {
            // A null config skips initialization entirely, and a false result from initFromConfig
            // also yields null, so callers read null as failure.
            if (paramsRfc != null && initFromConfig(paramsRfc)) {
                return (String) StringDecoder.decode(16777217, 0, 0L, "", new byte[]{});
            }
            return null;
        }
        if (methodId == 131074) {
            // paramsCtx is cast to a String array expected to hold category, metric and extra JSON
            // text at indexes 0, 1 and 2; text that is not valid JSON makes the JSONObject
            // constructor throw out of dispatch.
            String[] fields = (String[]) paramsCtx;
            if (paramsRfc != null && fields != null && fields.length != 0) {
                reportEvent(paramsRfc,
                        new JSONObject(fields[0]), new JSONObject(fields[1]),
                        new JSONObject(fields[2]));
            }
        }
        // Event reports and unrecognized methodIds both return null.
        return null;
    }

    /**
     * 计时辅助：{@link #start} 记录起始时间，finish 系列计算耗时后交给当前 dispatcher 上报。
     */
    public static class TimingRecorder {

        /**
         * Set by start and passed as the start time of each report.
         */
        private long startTimeMillis;
        /**
         * Holds the duration computed by the most recent finish call that found a dispatcher.
         */
        private long durationMillis;
        private String name;
        private String extraInfo;

        /**
         * Clearing extraInfo keeps a reused recorder from carrying an old value; nothing in this
         * class sets it elsewhere, so reports carry null.
         */
        public void start(String name) {
            this.name = name;
            extraInfo = null;
            startTimeMillis = System.currentTimeMillis();
        }

        /**
         * With no dispatcher published this returns before computing the duration, so
         * durationMillis keeps its previous value.
         */
        public void finishSla(String method, int status) {
            MonitorDispatcher dispatcher = MonitorDispatcher.getInstance();
            if (dispatcher == null) return;
            // Duration runs from the last start; for example, start at 1000 ms and finish at 1250
            // ms reports 250 with start time 1000.
            durationMillis = System.currentTimeMillis() - startTimeMillis;
            dispatcher.reportSla(durationMillis, startTimeMillis,
                    name, extraInfo, method, status, null);
        }

        /**
         * Same timing as finishSla, but the result goes to reportApiError.
         */
        public void finishApiCall(String method, int status) {
            MonitorDispatcher dispatcher = MonitorDispatcher.getInstance();
            if (dispatcher == null) return;
            durationMillis = System.currentTimeMillis() - startTimeMillis;
            dispatcher.reportApiError(durationMillis, startTimeMillis,
                    name, extraInfo, method, status, null);
        }
    }
}
