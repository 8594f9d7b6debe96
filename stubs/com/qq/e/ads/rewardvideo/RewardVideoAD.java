/*
 * Stand-in for RewardVideoAD of Tencent's GDT ad SDK, which no registry serves.
 * Loading answers "no ad" through the listener's onError, on the main thread; no video is shown
 * and nothing is ever rewarded.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(-1, "no ad"));
            }
        });
    }

    /** No ad is ever loaded, so there is nothing to show. */
    public void showAD() {
    }
}
