/*
 * Takes the free-time-left reply. Only when errCode and Code are 0 and Data is non-empty, it
 * records the current time-left key in ReadSettings2 and posts a toast of Data to the UI thread.
 */
package com.nornenix.bookread;

import android.text.TextUtils;

import com.nornenix.NetworkUtil;
import com.nornenix.app.webservice.WebWrapper;

class FreeTimeLeftCallback extends WebWrapper.GetAllBookFreeTimeLeftCb {

    final ReadActivity activity;

    FreeTimeLeftCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetAllBookFreeTimeLeft(int errCode, final WebWrapper.GetAllBookFreeTimeLeftRsp rsp) {
        switch (errCode) {
            case 0:
                if (rsp != null && rsp.Code == 0) {
                    if (!TextUtils.isEmpty(rsp.Data)) {
                        final String freeTimeLeftKey = NetworkUtil.getTimeLeftKey();
                        ReadSettings2 readSettings = ReadSettings2.getInstance();
                        // The key is saved before the toast is posted.
                        readSettings.setFreeTimeLeftToastDate(freeTimeLeftKey);
                        activity.runOnUiThread(new StartFreeTimeCountDownRunnable(this, rsp));
                    }
                }
                break;
            // A non-zero errCode is ignored and shows nothing.
            default:
                break;
        }
    }
}
