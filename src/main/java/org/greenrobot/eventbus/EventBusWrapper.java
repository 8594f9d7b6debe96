package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's access to the default EventBus. Events are delivered on the main thread, so the
 * subscribers (onEventMainThread in the reader) may touch views; an event posted from another
 * thread is handed to the main thread first.
 */
public class EventBusWrapper {

    private static Handler mainHandler;

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(event);
            return;
        }
        synchronized (EventBusWrapper.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
