/*
 * Stand-in for ContextUtil of the Umeng share SDK, which no registry serves: it tells the
 * running app's package name.
 */
package com.umeng.socialize.utils;

import android.app.ActivityThread;

public final class ContextUtil {

    private ContextUtil() {
    }

    public static String getPackageName() {
        return ActivityThread.currentApplication().getPackageName();
    }
}
