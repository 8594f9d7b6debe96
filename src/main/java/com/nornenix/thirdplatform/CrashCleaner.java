package com.nornenix.thirdplatform;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Run before the process is killed after a crash: lets the analytics SDK save what it holds.
 */
public class CrashCleaner {

    public static void clear(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
