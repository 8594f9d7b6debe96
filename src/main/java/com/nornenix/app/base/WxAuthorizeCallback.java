/*
 * Handles the server's reply to a WeChat authorization request. A zero status with response code 0
 * posts the AUTHORIZE_RSP message id back to the activity. Any other outcome, including a null
 * response, hands the reply to a toast runnable on the UI thread.
 */
package com.nornenix.app.base;

import com.nornenix.app.webservice.WebWrapper;

class WxAuthorizeCallback extends WebWrapper.WXAuthorizeCb {

    final XXSYWebBaseActivity.WxAuthorizeReceiver receiver;

    WxAuthorizeCallback(XXSYWebBaseActivity.WxAuthorizeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onWXAuthorize(int status, WebWrapper.WXAuthorizeRsp wsRsp) {
        if(status == 0 && wsRsp != null && wsRsp.Code == 0) {
            receiver.activity.sendMsg(android.R.layout.expandable_list_content, null);
        } else {
            receiver.activity.runOnUiThread(new WxAuthorizeToastRunnable(this, wsRsp));
        }
    }
}
