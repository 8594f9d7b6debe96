package com.nornenix.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherLeadsToTheMainScreen() throws Exception {
        List<Activity> screens = new AppLauncher().launch(8, null);

        assertEquals("com.nornenix.app.WelcomeActivity", screens.get(0).getClass().getName());
        Activity last = screens.get(screens.size() - 1);
        assertEquals("com.nornenix.app.XXSYMainActivity", last.getClass().getName());
        assertFalse(last.isFinishing());
    }
}
