/*
 * Runs with ReadApplication as the application, so its start-up has finished before the test body
 * begins. The test then checks what start-up left behind: AppGlobals holding the application and
 * one data manager, the uncaught-exception handler, Tangram initialised, and the device model
 * stored URL-encoded.
 */
package com.nornenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.nornenix.EventBus;
import com.nornenix.bookread.DeviceInfo;
import com.tmall.wireless.tangram.TangramBuilder;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class ReadApplicationTest {

    @Test
    public void startSetsUpTheAppState() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), AppGlobals.getApplication());
        assertNotNull(AppGlobals.getDataManager());
        // Both getters must hand out the same data manager object.
        assertSame(AppGlobals.getDataManager(), AppGlobals.getInstance());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof XXSYExceptionHandler);
        assertTrue(TangramBuilder.isInitialized());
        assertEquals(URLEncoder.encode(Build.MODEL, "UTF-8"), DeviceInfo.model);

        AtomicBoolean ran = new AtomicBoolean();
        // ran is checked only after idle() runs the main looper's queued tasks, so a post that is
        // delivered on the main thread passes.
        EventBus.post(() -> ran.set(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }
}
