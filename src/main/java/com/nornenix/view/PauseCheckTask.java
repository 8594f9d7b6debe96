/*
 * Checks on a Timer thread whether the app has left the foreground and, if so, pauses the view on
 * the host activity's UI thread, then cancels, purges and clears the view's resume timer and
 * requests garbage collection.
 */
package com.nornenix.view;

import android.app.Activity;

import com.nornenix.Logger;

import java.util.TimerTask;

// Pauses the web view when the app is no longer in the foreground.
class PauseCheckTask extends TimerTask {
    @Override
    public void run() {
        final boolean appOnForeground = webView.checkAppOnForeground();
        Logger.debug(webView.logConfig, "onWindowVisibilityChanged  task start,isAppOnForeground: " + appOnForeground);
        // Skipped once destroy has cleared the host context; the context is cast to Activity, so
        // it must be one.
        if (webView.getHostContext() != null && !appOnForeground) {
            ((Activity) webView.getHostContext()).runOnUiThread(new PauseRunnable(this));
            if (webView.getResumeTimer() != null) {
                webView.getResumeTimer().cancel();
                webView.getResumeTimer().purge();
                webView.setResumeTimer(null);
                System.gc();
            }
        }
    }

    final XXSYWebView webView;

    PauseCheckTask(XXSYWebView webView) {
        this.webView = webView;
    }
}
