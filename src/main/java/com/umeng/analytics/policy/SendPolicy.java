/*
 * Keeps one shared send mode from 0 to 3, read from the decoded settings on the first getInstance
 * call and replaced whenever onConfigChanged delivers new settings. The mode sets the send
 * interval (4 hours, 8 hours, 24 hours, or 0 when off) and a 5-minute fallback interval while
 * enabled. applyPolicy trims an outgoing JSON payload to match the mode, then flushes the cache
 * and queues a new report event.
 */
package com.umeng.analytics.policy;

import android.content.Context;

import com.umeng.analytics.report.EventFactory;
import com.umeng.analytics.report.ReportHandler;
import com.umeng.analytics.cache.FlushHandler;
import com.umeng.analytics.config.StringDecoder;
import com.umeng.analytics.tracking.ConfigListener;
import com.umeng.analytics.tracking.IdProvider;

import org.json.JSONObject;

/**
 * 由服务端下发参数，控制事件数据的发送策略。可以设置的值分四个级别：
 * 0: 不启用; 1: 每4小时发送一次数据; 2: 每8小时发送一次数据; 3: 每天发送一次数据
 */
public class SendPolicy implements ConfigListener {
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    private static final long EIGHT_HOURS_MS = 8 * 60 * 60 * 1000;
    private static final long FOUR_HOURS_MS = 4 * 60 * 60 * 1000;

    private static final int MODE_DAILY = 3;
    private static final int MODE_EIGHT_HOURS = 2;
    private static final int MODE_FOUR_HOURS = 1;
    private static final int MODE_NONE = 0;

    private static SendPolicy instance;
    private int mode = MODE_NONE;
    private final long sessionDuration;

    private SendPolicy() {
        // Fixed 60000 ms session length used by createSession, so a session starting at 1000 ends
        // at 61000.
        sessionDuration = 60000L;
    }

    public static synchronized SendPolicy getInstance(Context context) {
        if (instance == null) {
            instance = new SendPolicy();
            int mode = StringDecoder.getInstance(context).getSettings().getInt(0);
            // setMode ignores values outside 0–3, so an invalid stored value leaves the instance
            // in MODE_NONE.
            instance.setMode(mode);
        }
        return instance;
    }

    /**
     * Any mode outside 1–3 gives 0, which is the same value used for the disabled state.
     */
    public long getSendInterval() {
        switch (mode) {
            case MODE_FOUR_HOURS:
                return FOUR_HOURS_MS;
            case MODE_EIGHT_HOURS:
                return EIGHT_HOURS_MS;
            case MODE_DAILY:
                return ONE_DAY_MS;
            default:
                return 0;
        }
    }

    public long getFallbackInterval() {
        // 5 * 60 * 1000 = 300000 ms whenever any sending mode is active.
        return (mode == MODE_NONE) ? 0 : 5 * 60 * 1000;
    }

    public boolean isEnabled() {
        return mode != MODE_NONE;
    }

    /**
     * 将不需要的数据在发送前删除
     */
    public void applyPolicy(JSONObject object, Context context) {

        // Each enabled mode removes the error, ekv, gkv and cc keys, flushes, and then enqueues an
        // event; mode 0 leaves the object and the queue untouched.
        switch (mode) {
            case MODE_FOUR_HOURS:
                object.remove("error");
                object.remove("ekv");
                object.remove("gkv");
                object.remove("cc");

                FlushHandler.getInstance(context).flush(false, true);
                ReportHandler.Request.getInstance(context).enqueue(
                        new EventFactory.Event());
                break;
            case MODE_EIGHT_HOURS:
                // The real sessions are swapped for one synthetic 60-second session; if the put
                // fails, the object ends up with no sessions key at all.
                object.remove("sessions");
                try {
                    object.put("sessions", createSession());
                } catch (Exception e) {
                }
                object.remove("error");
                object.remove("ekv");
                object.remove("gkv");
                object.remove("cc");

                FlushHandler.getInstance(context).flush(false, true);
                ReportHandler.Request.getInstance(context).enqueue(
                        new EventFactory.Event());
                break;
            case MODE_DAILY:
                // Daily mode drops sessions entirely instead of replacing them, unlike the 8-hour
                // mode.
                object.remove("sessions");
                object.remove("error");
                object.remove("ekv");
                object.remove("gkv");
                object.remove("cc");

                FlushHandler.getInstance(context).flush(false, true);
                ReportHandler.Request.getInstance(context).enqueue(
                        new EventFactory.Event());
                break;
            default:
                break;
        }
    }

    public JSONObject createSession() {
        JSONObject session = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            // Any failure while filling the object is swallowed, so callers may receive a partly
            // filled or empty session.
            session.put("id", IdProvider.getId());
            session.put("start_time", now);
            session.put("end_time", now + sessionDuration);
            session.put("duration", sessionDuration);
        } catch (Throwable e) {
        }
        return session;
    }

    @Override
    public void onConfigChanged(final StringDecoder.Settings policy) {
        setMode(policy.getInt(0));
    }

    public void setMode(int mode) {
        // Values outside 0–3 are ignored and the previous mode is kept, so 5 changes nothing.
        if (mode >= MODE_NONE && mode <= MODE_DAILY) {
            this.mode = mode;
        }
    }

}
