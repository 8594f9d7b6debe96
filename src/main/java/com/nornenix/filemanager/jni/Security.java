/*
 * Exposes native routines in UiControl that derive an app id, secret and key from a time string
 * and a signature, plus a signature check. The no-signature overloads read the signature from
 * showBelowWithOffset.getSignature and pass it to the native forms, so callers never supply it
 * themselves.
 */
package com.nornenix.filemanager.jni;

import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.nornenix.app.AppGlobals;
import com.nornenix.util.showBelowWithOffset;

public class Security {


    static {
        // Same load with fallback as ScanTool, so whichever of the two classes is initialised
        // first loads the library.
        try {
            TinkerLoadLibrary.loadArmLibrary(AppGlobals.getContext(), "UiControl");
        } catch (Throwable e) {
            System.loadLibrary("UiControl");
            e.printStackTrace();
        }
    }

    public static String getAppId(String time) {
        return getAppId(time, showBelowWithOffset.getSignature());
    }

    public static String getAppSecret(String time) {
        return getAppSecret(time, showBelowWithOffset.getSignature());
    }

    public static String getAppKey(String time) {
        return getAppKey(time, showBelowWithOffset.getSignature());
    }


    /**
     * Each result is computed entirely inside the native library from both arguments.
     */
    public static native String getAppId(String time, String sinature);

    public static native String getAppSecret(String time, String sinature);

    public static native String getAppKey(String time, String sinature);


    public static native boolean verifySinature(String sinature);


    public static boolean verifySinature() {
        return verifySinature(showBelowWithOffset.getSignature());
    }
}
