/*
 * Runs on the UI thread. It shows the count-down view, attaches a CountDownUiListener and starts
 * counting from the server's Time.
 */
package com.nornenix.bookread;

import android.view.View;

import com.nornenix.app.webservice.WebWrapper;

class ShowCountDownRunnable implements Runnable {

    final CountDownDataCallback callback;

    final WebWrapper.GetCountDownDataRsp rsp;

    ShowCountDownRunnable(CountDownDataCallback callback, WebWrapper.GetCountDownDataRsp rsp) {
        this.callback = callback;
        this.rsp = rsp;
    }

    @Override
    public void run() {
        callback.activity.countDownView.setVisibility(View.VISIBLE);
        callback.activity.countDownView.setOnCountDownListener(new CountDownUiListener(this));
        // Time is multiplied by 1000 with an interval of 1000. For example, Time 300 gives 300000
        // with a tick every 1000.
        callback.activity.countDownView.startCountDown(rsp.Data.Time * 1000, 1000L);
    }
}
