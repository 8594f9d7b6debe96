package com.nornenix.prefs;

import com.nornenix.GlobalSettings;

/**
 * The stored values that go into the headers of every API request.
 */
public class RequestHeaderPrefs {

    /**
     * The xxsyinvite header: the invite stored by GlobalSettings.setShareInvite, "" when unset.
     */
    public static String getInvite() {
        String invite = GlobalSettings.getShareInvite();
        return invite == null ? "" : invite;
    }

    /**
     * The sharevisible header: this client shows its share entries, so it is always "1".
     */
    public static String getShareVisible() {
        return "1";
    }

    /**
     * Whether API calls go over https, as stored by GlobalSettings.setIsApiHttps.
     */
    public static boolean isHttps() {
        return GlobalSettings.isApiHttps();
    }
}
