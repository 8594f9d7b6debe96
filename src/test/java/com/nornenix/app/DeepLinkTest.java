/*
 * Drives a deep-link intent through each activity the app starts in turn, building each one with
 * Robolectric, until the next intent names WebEmptyContainerActivity. It then checks three things:
 * the activity that started the web container is the main screen, the link's encoded url parameter
 * arrives decoded, and a pause and resume of the main screen start nothing more.
 */
package com.nornenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.nornenix.javascript.WebEmptyContainerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

/**
 * A link that opens the app (nornenix://...?url=...) goes through the launcher to the main screen,
 * which then opens the link's page in the web container, once.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void theLinksPageOpensAboveTheMainScreenOnce() throws Exception {
        // The flag is static, so it is set back to false here so that a value left by an earlier
        // test in the same sandbox cannot change the walk.
        XXSYMainActivity.isStarted = false;
        ShadowView.setUseRealViewAnimations(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nornenix://open?url=http%3A%2F%2F127.0.0.1%2Fbook%3Fid%3D5"))
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        ActivityController<? extends Activity> controller = null;
        // WebEmptyContainerActivity itself is never built, so controller is left on the activity
        // that started it. If a step starts nothing, intent becomes null and getComponent throws,
        // which fails the test.
        while (!WebEmptyContainerActivity.class.getName().equals(intent.getComponent().getClassName())) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup();
            Intent next = null;
            // Each of up to 40 rounds sleeps 100 ms of real time for background threads and
            // advances the main looper 250 ms. A screen therefore gets about 10 s of looper time
            // before it counts as starting nothing.
            for (int i = 0; i < 40 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            intent = next;
        }

        assertEquals(XXSYMainActivity.class, controller.get().getClass());
        assertEquals("http://127.0.0.1/book?id=5", intent.getStringExtra("web_activity_url"));
        // The resume runs the main screen's onResume again, and the null check shows that this
        // does not open the link's page a second time.
        controller.pause().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
