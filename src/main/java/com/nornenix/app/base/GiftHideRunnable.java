/*
 * Hides the gift overlay and clears its container; GiftSvgaCallback schedules this fifteen seconds
 * after the gift animation starts.
 */
package com.nornenix.app.base;

import android.view.View;

class GiftHideRunnable implements Runnable {

    final GiftSvgaCallback callback;

    GiftHideRunnable(GiftSvgaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.mGiveGiftLayout.setVisibility(View.GONE);
        callback.activity.mGiftRoot.removeAllViews();
    }
}
