/*
 * Takes the server's count-down reply. A successful reply with a positive Time stores its token on
 * the activity and posts ShowCountDownRunnable to the UI thread. An error, a non-zero code or null
 * data hides the count-down view.
 */
package com.nornenix.bookread;

import android.view.View;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class CountDownDataCallback extends WebWrapper.GetCountDownDataCb {

    final ReadActivity activity;

    CountDownDataCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCountDownData(int errCode, WebWrapper.GetCountDownDataRsp rsp) {
        // If the activity is finishing, the reply is dropped and no view is touched.
        if (activity.isFinishing()) return;
        if (errCode == 0 && rsp != null && rsp.Code == 0) {
            final Entity.CountDownData countDownData = rsp.Data;
            if (countDownData != null) {
                if (countDownData.Time > 0) {
                    activity.countDownToken = countDownData.ReadTimeToken;
                    activity.runOnUiThread(new ShowCountDownRunnable(this, rsp));
                }
                // Data with a Time of zero or less returns here, leaving the view as it was rather
                // than hiding it.
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.countDownView.setVisibility(View.GONE);
            }
        });
    }
}
