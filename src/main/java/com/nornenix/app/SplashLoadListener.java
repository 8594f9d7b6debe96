/*
 * Receives the result of a splash ad request and decides whether to show the ad or leave for the
 * main screen. Errors, timeouts and unusable results each call goToMainOf on the activity. A
 * usable ad has its view placed in the activity's third-party container, and an interaction
 * listener is attached to handle the ad's end.
 */
package com.nornenix.app;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashLoadListener implements TTAdNative.SplashAdListener {
    final XXSYSplashActivity activity;

    SplashLoadListener(XXSYSplashActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    public void onError(int code, String message) {
        XXSYSplashActivity.goToMainOf(activity);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd splashAd) {
        // A null ad opens the main screen without attaching any view or listener.
        if (splashAd == null) {
            XXSYSplashActivity.goToMainOf(activity);
            return;
        }
        XXSYSplashActivity.setTtSplashAd(activity, splashAd);

        View splashView = splashAd.getSplashView();
        // A missing view, a missing container or a finishing activity abandons the ad, but the
        // interaction listener below is still attached.
        if ((splashView == null) || (XXSYSplashActivity.getThirdAdsContentLayout(activity) == null) || (activity.isFinishing())) {
            XXSYSplashActivity.goToMainOf(activity);
        } else {
            XXSYSplashActivity.getThirdAdsContentLayout(activity).removeAllViews();
            XXSYSplashActivity.getThirdAdsContentLayout(activity).addView(splashView);
        }
        splashAd.setSplashInteractionListener(new SplashInteractionListener(this));
    }

    @Override
    public void onTimeout() {
        XXSYSplashActivity.goToMainOf(activity);
    }
}
