/*
 * Runs on the image row's queue for ShowPhoneVerCodeCallback, loading a fresh image code into the
 * activity's image view and making the row visible.
 */
package com.nornenix.login;

import android.view.View;

class ShowImgCodeRunnable implements Runnable
{
    final ShowPhoneVerCodeCallback outer;

    ShowImgCodeRunnable(ShowPhoneVerCodeCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        LoginPhoneActivity activity = outer.activity;
        activity.loadVerifyCode(LoginPhoneActivity.getImgCodeGet(activity));
        LoginPhoneActivity.getImgCodeLayout(outer.activity).setVisibility(View.VISIBLE);
    }
}
