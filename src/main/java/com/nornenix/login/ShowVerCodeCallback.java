/*
 * Handles the reply to the image code check. Only a successful reply whose data has
 * isShowLoginCode equal to 1 triggers any change, and the screen update is posted to the image
 * code layout's thread with View.post.
 */
package com.nornenix.login;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

class ShowVerCodeCallback extends WebWrapper.ShowVerCodeCb {

    final LoginAccountActivity activity;

    ShowVerCodeCallback(LoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowVerCode(int cmd, WebWrapper.ShowVerCodeRsp rsp) {

        Logger.log(LoginAccountActivity.getLogger(), "onShowVerCode");
        if (cmd == 0 && rsp != null && rsp.Code == 0) {
            Entity.VerificationCode data = rsp.Data;
            if (data != null && data != null && data.isShowLoginCode == 1) {
                LoginAccountActivity.getImgCodeLayout(activity).post(new ShowVerCodeRunnable(this));
            }
        }
    }
}
