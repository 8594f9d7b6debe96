/*
 * Stand-in for TTSplashAd of the Pangle (Bytedance) ad SDK, which no registry serves.
 * The stand-in never loads a splash ad, so nothing implements this.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);
}
