/*
 * Exercises the app's own EventBus in this package with two listeners. Each listener's front-side
 * handler records "name:what" in seen, and its back-side handler returns false. The test waits
 * until the dispatch thread is ready, then expects send to reach only the most recently registered
 * listener and post to reach both, in registration order. Both listeners are unregistered in
 * finally so the static bus keeps neither for later tests.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<String> seen = new ArrayList<>();

    private MessageListener listener(final String name) {
        return new MessageListener() {
            @Override
            public boolean onHandleMessageOnBL(Message msg) {
                return false;
            }

            @Override
            public boolean onHandleMessageOnFL(Message msg) {
                // Each delivered message is logged with the listener's name, so the order of seen
                // shows which listener got what.
                seen.add(name + ":" + msg.what);
                return true;
            }
        };
    }

    @Test
    public void sendReachesTheNewestListenerAndPostReachesEveryListener() throws Exception {
        EventBus.init(RuntimeEnvironment.getApplication());
        awaitDispatchThread();
        MessageListener older = listener("older");
        MessageListener newer = listener("newer");
        EventBus.register(older);
        EventBus.register(newer);
        try {
            EventBus.send(Message.obtain(null, 1));
            EventBus.post(Message.obtain(null, 2));
            // Idling the main looper runs the deliveries that send and post queued, so seen is
            // complete before the assertion.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.unregister(older);
            EventBus.unregister(newer);
        }
        // Message 1 (send) reached only "newer"; message 2 (post) reached "older" and then
        // "newer".
        assertEquals(List.of("newer:1", "older:2", "newer:2"), seen);
    }

    /** The worker-side handlers are set by the dispatch thread once its looper runs. */
    private static void awaitDispatchThread() throws InterruptedException {
        // postToBackground throws NullPointerException until the dispatch thread has set its
        // handlers, so it is retried every 10 ms, up to 200 times (about 2 s). The loop also stops
        // once the latch is released, and then waits up to 2 s more for the posted countDown to
        // run.
        CountDownLatch ready = new CountDownLatch(1);
        for (int i = 0; i < 200 && ready.getCount() > 0; i++) {
            try {
                EventBus.postToBackground(ready::countDown);
            } catch (NullPointerException notYet) {
                Thread.sleep(10);
            }
        }
        ready.await(2, TimeUnit.SECONDS);
    }
}
