/*
 * Declares the contract a client implements: four int constants, which are implicitly public
 * static final, and six abstract methods that receive files, tags, names and flags.
 */
package com.uc.crashsdk.config;

import java.io.File;

public interface CrashClientCallback {
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;

    File onBeforeUploadLog(File file);
    String onGetCallbackInfo(String logPath, boolean isNativeCrash);
    void onLogGenerated(File file, String tag);
    void onClientProcessLogGenerated(String tag, File file, String type);
    void onCrashRestarting(boolean isNativeCrash);
    void onAddCrashStats(String name, int value, int category);
}
