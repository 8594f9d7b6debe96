/*
 * Handles the answer to the image-code check that LoginPhoneActivity.showVerCode makes. Only a
 * successful call with Code 0, non-null Data and isShowRegisterCode equal to 1 has an effect: it
 * posts a ShowImgCodeRunnable to the image-code row, so the view change runs on the UI thread.
 * Every other result is dropped without a message.
 */
package com.nornenix.login;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

class ShowPhoneVerCodeCallback extends WebWrapper.ShowVerCodeCb
{
    final LoginPhoneActivity activity;

    ShowPhoneVerCodeCallback(LoginPhoneActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onShowVerCode(int errno, WebWrapper.ShowVerCodeRsp rsp)
    {
        Logger.log(LoginPhoneActivity.getLogConfig(), "onShowVerCode");
        if(errno == 0 && rsp != null)
        {
            if(rsp.Code == 0)
            {
                Entity.VerificationCode verificationCode = rsp.Data;
                if(verificationCode != null)
                {
                    if(verificationCode != null && verificationCode.isShowRegisterCode == 1)
                    {
                        // 显示图形验证码
                        LoginPhoneActivity.getImgCodeLayout(activity).post(new ShowImgCodeRunnable(this));
                    }
                }
            }
        }
    }
}
