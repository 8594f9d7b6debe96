/*
 * Receives the result of decoding a gift's SVGA asset for the activity. A failure is only logged.
 * On success it shows the gift layout, starts the animation, and schedules the name text and the
 * later hide on the activity's handler. It holds the activity and the gift so those runnables can
 * reach both.
 */
package com.nornenix.app.base;

import android.view.View;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.Logger;

class GiftSvgaCallback implements SVGAParser.ParseCompletion {

    final XXSYWebBaseActivity activity;
    final Entity.Gift gift;

    GiftSvgaCallback(XXSYWebBaseActivity activity, Entity.Gift gift) {
        this.activity = activity;
        this.gift = gift;
    }

    @Override
    public void onError() {
       Logger.info(activity.logger, "SVGA: onError");
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {

        Logger.info(activity.logger, "SVGA: onComplete");
        activity.mGiveGiftLayout.setVisibility(View.VISIBLE);
        activity.mSVGA.setVideoItem(videoItem);
        activity.mSVGA.startAnimation();

        // Both delays are posted to mWebHandler, so the removeCallbacksAndMessages call in
        // onDestroy drops them if the screen closes before they run.
        activity.mWebHandler.postDelayed(new GiftNameRunnable(this), 1000);
        activity.mWebHandler.postDelayed(new GiftHideRunnable(this), 15 * 1000);
    }

}
