/*
 * Robolectric tests that start the app through AppLauncher.launch and check which activities come
 * up and in what order. A start always opens with the welcome screen and ends on the main screen;
 * a splash screen sits between them when one is due. Before each test, the static
 * XXSYMainActivity.isStarted flag is reset. The three cases are a plain start, a saved
 * configuration whose JSON has an unexpected shape, and a splash entry set through GlobalSettings.
 */
package com.nornenix.app;

import android.app.Activity;
import android.content.Context;

import com.nornenix.GlobalSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Each start is a new process: no main screen is running yet. */
    @Before
    public void newProcess() {
        // The flag is static, so a value set by an earlier test in the same JVM could otherwise
        // carry into this one.
        XXSYMainActivity.isStarted = false;
    }

    @Test
    public void theLauncherLeadsToTheMainScreen() throws Exception {
        // The tests read the returned list as the started screens in order: index 0 is the entry
        // screen and the last entry is where the start ended.
        List<Activity> screens = new AppLauncher().launch(8, null);

        assertEquals("com.nornenix.app.WelcomeActivity", screens.get(0).getClass().getName());
        Activity last = screens.get(screens.size() - 1);
        assertEquals("com.nornenix.app.XXSYMainActivity", last.getClass().getName());
        // The main screen must stay up rather than finish right after it starts.
        assertFalse(last.isFinishing());
    }

    @Test
    public void aSavedConfigurationOfAnotherShapeStillLeadsToTheMainScreen() throws Exception {
        // commit() writes synchronously, so the odd "control" value is stored before launch runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE)
                .edit().putString("control", "{\"page\":[]}").commit();

        List<Activity> screens = new AppLauncher().launch(8, null);

        assertEquals("com.nornenix.app.XXSYMainActivity", screens.get(screens.size() - 1).getClass().getName());
    }

    @Test
    public void aSplashDueTodayShowsBetweenTheLauncherAndTheMainScreen() throws Exception {
        // A single entry marked visible; the test expects its time window to make the splash due
        // when the test runs.
        GlobalSettings.setSplash("[{\"timer\":2,\"timesAday\":3,\"startTime\":\"1000000000\","
                + "\"endTime\":\"4000000000\",\"imgUrl\":\"poster\",\"jumpUrl\":\"\",\"visible\":true}]");

        List<Activity> screens = new AppLauncher().launch(8, null);

        // The splash must come second, straight after the welcome screen, and the main screen must
        // still end the chain.
        assertEquals("com.nornenix.app.XXSYSplashActivity", screens.get(1).getClass().getName());
        assertEquals("com.nornenix.app.XXSYMainActivity", screens.get(screens.size() - 1).getClass().getName());
    }
}
