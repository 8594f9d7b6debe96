package com.nornenix.thirdplatform;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics calls, handed to Umeng analytics (MobclickAgent): events, error reports,
 * sessions (resume/pause of each screen), page spans named by the screen's class, and the signed-in
 * profile.
 */
public class AnalyticsTracker {

    public static void trackEventInContext(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    public static void resumeSession(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void pauseSession(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * page is the activity or fragment shown; its class name names the page.
     */
    public static void startPageTracking(Object page) {
        MobclickAgent.onPageStart(page.getClass().getSimpleName());
    }

    public static void endPageTracking(Object page) {
        MobclickAgent.onPageEnd(page.getClass().getSimpleName());
    }

    public static void onResume(Object page) {
        startPageTracking(page);
    }

    public static void onPause(Object page) {
        endPageTracking(page);
    }

    public static void signInProfile(String provider, String userId) {
        MobclickAgent.onProfileSignIn(provider, userId);
    }

    public static void signOutUser() {
        MobclickAgent.onProfileSignOff();
    }
}
