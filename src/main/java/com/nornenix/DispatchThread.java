/*
 * Worker thread: prepares its Looper first so that the two EventBus handlers created next bind to
 * it, then loops.
 */
package com.nornenix;

import android.os.Looper;

final class DispatchThread extends Thread {

    DispatchThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        Looper.prepare();
        EventBus.setBackgroundHandler(new BackgroundHandler(this));
        EventBus.setBackgroundBroadcastHandler(new BackgroundBroadcastHandler(this));
        Looper.loop();
    }
}
