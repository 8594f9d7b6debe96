/*
 * Caches the result of an update check in the "VersionInfo" preferences file. It stores the old
 * and new app versions, old and new patch versions, the update text, the force-update message and
 * version, and a minimum SDK value. save writes all eight fields with one commit and ignores null.
 * load asks the PackageManager for the installed versionName and NetworkUtil for the patch
 * version, and uses them as defaults for the four version fields, so with an empty cache old and
 * new both equal the installed version. getVersionInfo forwards to load, and clear empties the
 * file.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.NetworkUtil;

public class VersionInfoStore {

    private static final String PREFS_NAME = "VersionInfo";

    private static final String KEY_NEW_VERSION = "NewVersion";

    private static final String KEY_OLDER_VERSION = "OlderVersion";

    private static final String KEY_NEW_PATCH_VERSION = "NewPatchVersion";

    private static final String KEY_OLDER_PATCH_VERSION = "OlderPatchVersion";

    private static final String KEY_UPDATE_INFO = "UpdateInfo";

    private static final String KEY_FORCE_INFO = "ForceInfo";

    private static final String KEY_FORCE_UPDATE_VERSION = "ForceUpdateVersion";
    
    private static final String KEY_SUPPORT_SDK = "support_sdk";
    
    public static void save(WebWrapper.UpdateVersionInfo versionInfo) {
        // A null result leaves the previously cached values in place.
        if (versionInfo == null)
            return;

        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_OLDER_VERSION, versionInfo.oldVersion);
        edit.putString(KEY_NEW_VERSION, versionInfo.version);
        edit.putString(KEY_OLDER_PATCH_VERSION, versionInfo.oldPatchVersion);
        edit.putString(KEY_NEW_PATCH_VERSION, versionInfo.patchVersion);
        edit.putString(KEY_UPDATE_INFO, versionInfo.updateContent);
        edit.putString(KEY_FORCE_INFO, versionInfo.forceInfo);
        edit.putString(KEY_FORCE_UPDATE_VERSION, versionInfo.forceVersion);
        edit.putInt(KEY_SUPPORT_SDK, versionInfo.supportSDK);
        edit.commit();
    }

    public static WebWrapper.UpdateVersionInfo load() {
        String currentVersion = null;
        String currentPatchVersion = null;
        // Both values start as null. getPatchVersion runs only after getPackageInfo succeeds, so a
        // NameNotFoundException leaves both null, and null becomes the default for all four
        // version fields.
        try {
            PackageInfo pi = AppGlobals.getContext().getPackageManager().getPackageInfo(AppGlobals.getContext().getPackageName(), 0);
            currentVersion = pi.versionName;
            currentPatchVersion = NetworkUtil.getPatchVersion();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WebWrapper.UpdateVersionInfo updateVersionInfo = new WebWrapper.UpdateVersionInfo();
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Stored values win over the installed ones. For example, with installed version 2.1.0 and
        // an empty cache, oldVersion and version are both "2.1.0"; after save they hold the
        // server's values.
        updateVersionInfo.oldVersion = prefs.getString(KEY_OLDER_VERSION, currentVersion);
        updateVersionInfo.version = prefs.getString(KEY_NEW_VERSION, currentVersion);
        updateVersionInfo.oldPatchVersion = prefs.getString(KEY_OLDER_PATCH_VERSION, currentPatchVersion);
        updateVersionInfo.patchVersion = prefs.getString(KEY_NEW_PATCH_VERSION, currentPatchVersion);
        updateVersionInfo.updateContent = prefs.getString(KEY_UPDATE_INFO, "");
        // A fixed message is used when no force-update text has been cached.
        updateVersionInfo.forceInfo = prefs.getString(KEY_FORCE_INFO, "\u8be5\u7248\u672c\u65e0\u6cd5\u4f7f\u7528\uff0c\u8bf7\u5347\u7ea7");
        // forceVersion falls back to "1.0" and supportSDK to 16 until a server result is saved.
        updateVersionInfo.forceVersion = prefs.getString(KEY_FORCE_UPDATE_VERSION, "1.0");
        updateVersionInfo.supportSDK = prefs.getInt(KEY_SUPPORT_SDK, 16);

        return updateVersionInfo;
    }

    /**
     * After clearing, load() falls back to the installed-version defaults above.
     */
    // The name UpdateChecker uses
    public static WebWrapper.UpdateVersionInfo getVersionInfo() {
        return load();
    }

    public static void clear() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Removes all eight keys in one commit, including the int supportSDK.
        edit.clear();
        edit.commit();
    }

}
