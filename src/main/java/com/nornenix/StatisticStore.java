/*
 * Collects app and device statistics in the "statistic" preferences file and rebuilds an
 * Entity.AppInfo from them. saveBaseInfo snapshots the user id, app version, OS release, channel,
 * site code, device id, model, push flag and start time. saveVersionStartTime keeps one timestamp
 * per app version under the key "v" plus the version, and saveCloseTime records the close time.
 * load reads every key with a fallback and uses the current time for missing timestamps, so before
 * saveBaseInfo runs it returns its defaults. clear removes everything, including all per-version
 * keys.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.NetworkUtil;

public class StatisticStore {

    private static final String PREFS_NAME = "statistic";

    private static final String KEY_SYS_VERSION = "sysversion";

    private static final String KEY_APP_VERSION = "appversion";

    private static final String KEY_START_TIME = "starttime ";

    private static final String KEY_CLIENT_NAME = "clientname";

    private static final String KEY_FIRST_START = "firststart";

    private static final String KEY_DEVICE_ID = "device_id";

    private static final String KEY_FROM_CHANNEL = "fromchannel";

    private static final String KEY_SITE = "site";

    private static final String KEY_CAN_PUSH = "canpush";

    private static final String KEY_CLOSE_TIME = "closetime";

    private static final String KEY_USER_ID = "user_id";

    /**
     * Each version gets its own key, e.g. version 3.2 writes "v3.2", so entries for older versions
     * stay until clear. This call overwrites the current version's entry every time;
     * getSavedVersion tells whether one exists yet.
     */
    public static void saveVersionStartTime() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The same pattern is used for every timestamp here, so stored times share one format.
        edit.putString("v" + NetworkUtil.getAppVersion(), NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss"));
        edit.commit();
    }

    public static void saveCloseTime() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_CLOSE_TIME, NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss"));
        edit.commit();
    }

    public static void saveBaseInfo() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The user id is copied at call time, so a later login is not reflected until saveBaseInfo
        // runs again.
        edit.putString(KEY_USER_ID, UserSession.getUserId());
        edit.putString(KEY_APP_VERSION, NetworkUtil.getAppVersion());
        edit.putString(KEY_SYS_VERSION, Build.VERSION.RELEASE);
        edit.putString(KEY_FROM_CHANNEL, NetworkUtil.getChannel());
        // Site is always stored as 6, the same value load falls back to, so ISPC reads 6 either
        // way.
        edit.putInt(KEY_SITE, 6);
        edit.putString(KEY_DEVICE_ID, NetworkUtil.getDeviceId());
        edit.putString(KEY_CLIENT_NAME, Build.MODEL);
        edit.putInt(KEY_CAN_PUSH, NetworkUtil.getCanPush());
        edit.putString(KEY_START_TIME, NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss"));
        edit.commit();
    }

    public static void clear() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Removes every key, including all "v"+version entries, so getSavedVersion returns null
        // afterwards.
        edit.clear();
        edit.commit();
    }

    public static String getSavedVersion() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null rather than a time when the running version has no entry, which lets
        // callers test for a first start of this version.
        return prefs.getString("v" + NetworkUtil.getAppVersion(), null);
    }

    public static Entity.AppInfo load() {
        Entity.AppInfo appInfo = new Entity.AppInfo();
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        appInfo.UID = prefs.getString(KEY_USER_ID, "0");
        appInfo.AVER = prefs.getString(KEY_APP_VERSION, "1.0");
        appInfo.SVER = prefs.getString(KEY_SYS_VERSION, "4.0");
        appInfo.CHL = prefs.getString(KEY_FROM_CHANNEL, "xxsy");
        appInfo.ISPC = prefs.getInt(KEY_SITE, 6);
        appInfo.UDID = prefs.getString(KEY_DEVICE_ID, "0");
        appInfo.CNAME = prefs.getString(KEY_CLIENT_NAME, "huawei");
        // The per-version key is built from the stored AVER, not the running version: with no
        // saved app version AVER is "1.0" and "v1.0" is looked up. If that key is absent, the
        // current time is used.
        appInfo.FT = prefs.getString("v" + appInfo.AVER, NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss"));
        appInfo.PUSH = prefs.getInt(KEY_CAN_PUSH, 1);
        // ST and CT fall back to now, so before anything is saved load reports both as the moment
        // of the call.
        appInfo.ST = prefs.getString(KEY_START_TIME, NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss"));
        appInfo.CT = prefs.getString(KEY_CLOSE_TIME, NetworkUtil.formatTime("yyyy-MM-dd HH:mm:ss"));
        return appInfo;
    }

}
