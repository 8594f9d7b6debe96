/*
 * Posted by ShowVerCodeCallback. It loads a new verification image into the activity's image view
 * and then makes the image code layout visible, so the next login attempt includes a code.
 */
package com.nornenix.login;

import android.view.View;

class ShowVerCodeRunnable implements Runnable {

    final ShowVerCodeCallback callback;

    ShowVerCodeRunnable(ShowVerCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LoginAccountActivity activity = callback.activity;
        activity.loadVerifyCode(LoginAccountActivity.getImgCodeView(activity));
        LoginAccountActivity.getImgCodeLayout(callback.activity).setVisibility(View.VISIBLE);
    }
}
