/*
 * Worker-looper Handler that hands each message to EventBus, which tries listeners until one
 * returns true.
 */
package com.nornenix;

import android.os.Handler;
import android.os.Message;

class BackgroundHandler extends Handler {
    final DispatchThread dispatchThread;

    BackgroundHandler(DispatchThread thread) {
        this.dispatchThread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        EventBus.backgroundHandleMessage(msg);
    }
}
