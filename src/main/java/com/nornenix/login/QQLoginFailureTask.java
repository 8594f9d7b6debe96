/*
 * Runs on the UI thread after a failed QQ token exchange: it posts an authorization-failed toast
 * to the owning activity and logs it, and anything thrown is ignored.
 */
package com.nornenix.login;

import com.nornenix.Logger;

class QQLoginFailureTask implements Runnable {

    final QQLoginCallback owner;

    QQLoginFailureTask(QQLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.listener.activity.sendMsg(XXSYWebLoginActivity.MSG_SHOW_TOAST, "授权失败");
            Logger.e(XXSYWebLoginActivity.getLogger(), "QQLoginUiListener-----doComplete------>rsp is null");
        } catch (Throwable throwable) {
        }
    }
}
