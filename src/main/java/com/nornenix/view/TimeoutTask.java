/*
 * Counts elapsed load time in the view's shared counter and, once the limit is reached, posts a
 * TimeoutRunnable to the host activity's UI thread and cancels the view's timeout timer;
 * startTimeoutTimer resets the counter and schedules this task.
 */
package com.nornenix.view;

import android.app.Activity;

import java.util.TimerTask;

// Ticks every second while a page loads; after 20 seconds reports a connection error.
class TimeoutTask extends TimerTask {
    @Override
    public void run() {
        // The first tick runs at once and sees 0, so 20000 is first seen on the 21st tick, which
        // fires 20 seconds after scheduling.
        if (webView.getTimeoutCounter() >= 20000L) {
            if (webView.getHostContext() == null || ((Activity) webView.getHostContext()).isFinishing()) {
                return;
            }
            ((Activity) webView.getHostContext()).runOnUiThread(new TimeoutRunnable(this));
            if (webView.getTimeoutTimer() != null) {
                webView.getTimeoutTimer().cancel();
                webView.getTimeoutTimer().purge();
            }
        }
        webView.setTimeoutCounter((int) (webView.getTimeoutCounter() + 1000L));
    }

    final XXSYWebView webView;

    TimeoutTask(XXSYWebView xxsyWebView) {
        this.webView = xxsyWebView;
    }
}
