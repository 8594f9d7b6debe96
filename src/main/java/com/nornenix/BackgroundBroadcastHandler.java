/*
 * Worker-looper Handler that hands each broadcast Message to EventBus, which offers it to every
 * listener.
 */
package com.nornenix;

import android.os.Handler;
import android.os.Message;

class BackgroundBroadcastHandler extends Handler {
    final DispatchThread dispatchThread;

    BackgroundBroadcastHandler(DispatchThread thread) {
        this.dispatchThread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        EventBus.handleBroadcastBackground(msg);
    }
}
