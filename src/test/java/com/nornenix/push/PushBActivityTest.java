package com.nornenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nornenix.app.XXSYMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A clicked push names a page: the main screen opens under it and the page opens on top. */
@RunWith(RobolectricTestRunner.class)
public class PushBActivityTest {

    @Before
    @After
    public void reset() {
        XXSYMainActivity.mainStarted = false;
    }

    @Test
    public void aPushNamingAPageOpensTheMainScreenAndThePage() {
        // The extras the push SDK hands the notification's activity for a custom push.
        Intent click = new Intent(RuntimeEnvironment.getApplication(), PushBActivity.class);
        click.putExtra("pushType", "1");
        click.putExtra("pushParameter", "http://127.0.0.1/huodong/spring");

        PushBActivity activity = Robolectric.buildActivity(PushBActivity.class, click).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The page opens last, above the main screen.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(XXSYPushActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/huodong/spring", page.getStringExtra("web_activity_url"));
        assertEquals(XXSYMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
