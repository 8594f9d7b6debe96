/*
 * Handles the other-login view by opening account login through the delegate's LoginHelper, then
 * closing the authorization page.
 */
package com.nornenix.login;

import android.view.View;

/**
 * 其他登录方式点击事件
 */
class OtherLoginClickListener implements View.OnClickListener {

    final LoginViewDelegate owner;

    OtherLoginClickListener(LoginViewDelegate owner) {
        this.owner = owner;
    }

    /**
     * This listener opens the next page before quitting; the QQ and WeChat listeners quit first.
     */
    @Override
    public void onClick(View v) {
        //1.跳转到登录页
        owner.loginHelper.gotoLoginAccount();
        //2.关闭授权页
        owner.loginHelper.quitLoginPage();
    }
}
