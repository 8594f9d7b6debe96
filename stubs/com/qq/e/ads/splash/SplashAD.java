/*
 * Stand-in for SplashAD of Tencent's GDT ad SDK, which no registry serves.
 * Fetching answers "no ad" through the listener's onNoAD, on the main thread; nothing is shown.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAD {

    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener,
            int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(-1, "no ad"));
            }
        });
    }

    /** Extra data of the shown ad; there is never one. */
    public Map<String, Object> getExt() {
        return null;
    }
}
