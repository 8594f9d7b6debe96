/*
 * Customizes the PNS authorization page by attaching click listeners to three views found by id,
 * each routing to a LoginHelper shared through this delegate.
 */
package com.nornenix.login;

import android.view.View;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.nornenix.R;

/**
 * PNS授权页自定义样式View代理
 */
class LoginViewDelegate extends AbstractPnsViewDelegate {

    final LoginHelper loginHelper;

    LoginViewDelegate(LoginHelper loginHelper) {
        this.loginHelper = loginHelper;
    }


    @Override
    public void onViewCreated(View view) {
        // Each listener holds this delegate, not the helper, and reads loginHelper at click time.
        findViewById(R.id.other_login).setOnClickListener(new OtherLoginClickListener(this));
        findViewById(R.id.qq_login).setOnClickListener(new QqLoginClickListener(this));
        findViewById(R.id.wx_login).setOnClickListener(new WxLoginClickListener(this));
    }


}
