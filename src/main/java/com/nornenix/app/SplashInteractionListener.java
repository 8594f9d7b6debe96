/*
 * Handles user events on a shown splash ad: skipping it or letting its time run out sends the
 * owning splash activity to the main screen through the load listener that created this object,
 * while clicks and shows do nothing.
 */
package com.nornenix.app;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashInteractionListener implements TTSplashAd.AdInteractionListener {
    final SplashLoadListener outerListener;

    SplashInteractionListener(SplashLoadListener loadListener) {
        this.outerListener = loadListener;
    }

    @Override
    public void onAdClicked(View view, int type) {

    }

    @Override
    public void onAdShow(View view, int type) {

    }

    @Override
    public void onAdSkip() {
        XXSYSplashActivity.goToMainOf(outerListener.activity);
    }

    @Override
    public void onAdTimeOver() {
        XXSYSplashActivity.goToMainOf(outerListener.activity);
    }
}
