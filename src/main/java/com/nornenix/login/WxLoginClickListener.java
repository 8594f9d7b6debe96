/*
 * Handles the WeChat view by closing the authorization page, then starting WeChat login through
 * the delegate's LoginHelper.
 */
package com.nornenix.login;

import android.view.View;

/**
 * 微信登录方式点击事件
 */
class WxLoginClickListener implements View.OnClickListener {

    final LoginViewDelegate owner;

    WxLoginClickListener(LoginViewDelegate owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        //1.关闭授权页
        owner.loginHelper.quitLoginPage();
        //2.微信授权登录
        owner.loginHelper.wxLogin();
    }
}
