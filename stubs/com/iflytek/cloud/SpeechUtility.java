/*
 * Stand-in for SpeechUtility of the iFlytek speech SDK (MSC), which no registry serves.
 * The stand-in's synthesizer is built in, so the speech service counts as installed and there is
 * no component to download.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static volatile SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    /** Null until createUtility has run. */
    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return true;
    }

    /** The built-in synthesizer reports no settings, its list of voices ("tts") included. */
    public String getParameter(String key) {
        return null;
    }

    public String getComponentUrl() {
        return "";
    }
}
