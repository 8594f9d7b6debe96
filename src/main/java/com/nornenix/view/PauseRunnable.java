/*
 * Pauses the view on the UI thread by invoking onPause through reflection, which still dispatches
 * to the view's own override, then calls pauseTimers on it; any failure is only printed.
 */
package com.nornenix.view;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;

class PauseRunnable implements Runnable {

    @Override
    public void run() {
        try {
            Method method = WebView.class.getMethod("onPause");
            method.invoke(pauseCheckTask.webView);
            pauseCheckTask.webView.pauseTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final PauseCheckTask pauseCheckTask;

    PauseRunnable(PauseCheckTask pauseCheckTask) {
        this.pauseCheckTask = pauseCheckTask;
    }
}
