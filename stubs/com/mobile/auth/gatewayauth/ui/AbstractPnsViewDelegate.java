/*
 * Stand-in for AbstractPnsViewDelegate of Aliyun's one-click number auth SDK, which no registry
 * serves: the owner's part of the sign-in page. No page is ever shown, so it is never created and
 * has no views to find.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
