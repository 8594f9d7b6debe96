package com.nornenix.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler bound to the given Looper; after the default handling, it hands every message to
 * LoginHelper.handleLoginMessage on that looper's thread.
 */
class LoginHandler extends Handler {
    final LoginHelper owner;

    LoginHandler(LoginHelper owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.handleLoginMessage(msg);
    }
}
