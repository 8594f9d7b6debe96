/*
 * Handles the QQ view by closing the authorization page, then starting QQ login through the
 * delegate's LoginHelper.
 */
package com.nornenix.login;

import android.view.View;

/**
 * QQ登录方式点击事件
 */
class QqLoginClickListener implements View.OnClickListener {

    final LoginViewDelegate owner;

    QqLoginClickListener(LoginViewDelegate owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        //1.关闭授权页
        owner.loginHelper.quitLoginPage();
        //2.QQ授权登录
        owner.loginHelper.qqLogin();
    }
}
