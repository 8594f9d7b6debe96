/*
 * Finishes a QQ SDK login: it receives the server's answer to the access-token exchange started in
 * QQLoginListener.doComplete. A zero status with a non-null response whose Code is zero posts
 * MSG_QQ_LOGIN_SUCCESS to the activity; any other result runs QQLoginFailureTask on the UI thread.
 */
package com.nornenix.login;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.Logger;

class QQLoginCallback extends WebWrapper.GetQQLoginCb {

    final XXSYWebLoginActivity.QQLoginListener listener;

    QQLoginCallback(XXSYWebLoginActivity.QQLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onQQLogin(int statusCode, WebWrapper.GetQQLoginRsp rsp) {
        Logger.e(XXSYWebLoginActivity.getLogger(), "QQLoginUiListener-----doComplete------>onQQLogin--->" + statusCode + ", " + rsp);
        if (statusCode == 0 && rsp != null && rsp.Code == 0) {
            listener.activity.sendMsg(XXSYWebLoginActivity.MSG_QQ_LOGIN_SUCCESS, rsp);
        } else {
            listener.activity.runOnUiThread(new QQLoginFailureTask(this));
        }
    }
}
