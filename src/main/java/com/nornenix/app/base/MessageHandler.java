/*
 * Delivers each message on the looper it was built with to the container's onMessage;
 * BaseWebContainer passes the main looper, so its sendMessage calls reach onMessage on the UI
 * thread.
 */
package com.nornenix.app.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler - 主线程Handler
 */
class MessageHandler extends Handler {

    final BaseWebContainer container;

    MessageHandler(BaseWebContainer container, Looper looper) {
        super(looper);
        this.container = container;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        this.container.onMessage(msg);
    }

}
