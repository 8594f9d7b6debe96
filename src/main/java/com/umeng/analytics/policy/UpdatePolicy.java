/*
 * Decides whether configuration should be refreshed, based on how long it has been since the
 * tracker's last active time. On creation it applies the current decoded settings, and later
 * settings updates replace the refresh interval and latent window. A call to shouldRefresh that
 * returns true records a delay and the elapsed time, which callers read afterwards through
 * getDelay and getElapsed.
 */
package com.umeng.analytics.policy;

import android.content.Context;

import com.umeng.common.Config;
import com.umeng.common.DelayCalculator;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.config.ConfigHandler;
import com.umeng.analytics.config.StringDecoder;
import com.umeng.analytics.tracking.ConfigListener;
import com.umeng.analytics.tracking.Tracker;

/**
 * 触发更新策略，根据上次活跃时间判断是否更新配置。
 */
public class UpdatePolicy implements ConfigListener {

    private static UpdatePolicy instance;
    private final long DEFAULT_SESSION_INTERVAL = 15 * 24 * 60 * 60 * 1000; // 15days
    /**
     * 1,296,000,000 / 10 = 129,600,000 ms, the lower bound for an immediate refresh.
     */
    private final long SHORT_INTERVAL = 15 * 24 * 60 * 60 * 1000 / 10; // 1.5days
    private final int MAX_LATENT_WINDOW = 30 * 60 * 1000; // 30 minutes
    private final int DEFAULT_LATENT_WINDOW = 10 * 1000; // 10s
    private long sessionInterval = DEFAULT_SESSION_INTERVAL;
    private Tracker tracker;
    private int latentWindow = DEFAULT_LATENT_WINDOW;
    private Context context;
    private long delay = 0;
    private long elapsed = 0;
    private Config config;

    private UpdatePolicy(Context context, Tracker tracker) {
        this.context = context;
        this.config = Config.getInstance(context);
        this.tracker = tracker;
    }

    public static synchronized UpdatePolicy getInstance(Context context, Tracker tracker) {
        if (instance == null) {
            instance = new UpdatePolicy(context, tracker);
            // The context and tracker from the first call are the ones kept; arguments on later
            // calls are ignored.
            instance.onConfigChanged(StringDecoder.getInstance(context).getSettings());
        }
        return instance;
    }

    public long getDelay() {
        return delay;
    }

    public long getElapsed() {
        return elapsed;
    }

    public boolean shouldRefresh() {

        if (config.isDisabled()) {
            return false;
        }

        if (tracker.isSuspended()) {
            return false;
        }

        long now = System.currentTimeMillis();
        long lastActive = tracker.getLastActiveTime();
        // This local variable shadows the field, which is written only when a refresh is reported.
        long elapsed = now - lastActive;
        // With the 15-day default, 20 idle days refreshes after a delay computed from the window
        // and device ID, while 2 idle days refreshes with delay 0; any shorter idle time returns
        // false and keeps the earlier delay and elapsed values.
        if (elapsed > sessionInterval) {
            String deviceID = ConfigHandler.getDeviceId(context);
            delay = DelayCalculator.calculateDelay(latentWindow, deviceID);
            this.elapsed = elapsed;
            return true;
        } else if (elapsed > SHORT_INTERVAL) {
            delay = 0;
            this.elapsed = elapsed;
            return true;
        }

        return false;
    }

    @Override
    public void onConfigChanged(final StringDecoder.Settings policy) {
        // 指定刷新间隔
        sessionInterval = policy.getLong(DEFAULT_SESSION_INTERVAL);
        // 指定刷新延迟的时间窗 动态参数优先 其次是静态参数 都没有设置就取默认值 10秒
        latentWindow = policy.getLatentWindow(0);
        // A latent window of 0 from the settings falls back to AnalyticsConfig.sLatentWindow when
        // it is within 1–1,800,000 ms, for example 60000, and otherwise falls back to 10000.
        if (latentWindow == 0) {
            int windowFromCode = AnalyticsConfig.sLatentWindow;
            if (windowFromCode > 0 && windowFromCode <= MAX_LATENT_WINDOW) {
                latentWindow = windowFromCode;
            } else {
                latentWindow = DEFAULT_LATENT_WINDOW;
            }
        }
    }
}
