/*
 * Shows the message from a failed WeChat authorization response as a toast. WxAuthorizeCallback
 * runs it on the UI thread. A null response is only logged, and any throwable from showing the
 * toast is discarded.
 */
package com.nornenix.app.base;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

class WxAuthorizeToastRunnable implements Runnable {

    final WxAuthorizeCallback callback;
    final WebWrapper.WXAuthorizeRsp rsp;

    WxAuthorizeToastRunnable(WxAuthorizeCallback callback, WebWrapper.WXAuthorizeRsp rsp) {
        this.callback = callback;
        this.rsp = rsp;
    }

    @Override
    public void run() {
        try {
            if (rsp != null) {
                ToastUtil.showToast(rsp.Message);
            } else {
                Logger.error(callback.receiver.activity.logger, "rsp is null");
            }
        } catch (Throwable e) {
        }
    }
}
