/*
 * Checks two actions of XXSYSettingActivity. The cache test marks external storage mounted, writes
 * a chapter file at CACHE_PATH plus "12/3.txt", clicks clear cache, confirms in the latest dialog,
 * and polls until a toast with the expected prefix shows; then the file, the whole CACHE_PATH
 * directory and the exact toast text are checked. The switch test turns the update switcher on,
 * taps it with a touch down and up, and expects a showing LoadingDialog with the sync message.
 */
package com.nornenix.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nornenix.AppConstants;
import com.nornenix.R;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.ReadApplication;
import com.nornenix.view.LoadingDialog;
import com.nornenix.view.XXSYSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: "clear cache", confirmed in its dialog, deletes the cached chapter files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class XXSYSettingActivityTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Test
    public void clearCacheConfirmedDeletesTheCachedChaptersAndSaysSo() throws Exception {
        // Any check of the external storage state now sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File chapter = new File(AppConstants.CACHE_PATH + "12/3.txt");
        // mkdirs returns true only when it created the directories, so the assertion also fails
        // when "12" is already there.
        assertTrue(chapter.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(chapter)) {
            out.write("chapter text".getBytes("UTF-8"));
        }

        XXSYSettingActivity activity = Robolectric.setupActivity(XXSYSettingActivity.class);
        activity.findViewById(R.id.clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bottom_alert_dialog_confirm).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw before the
        // first toast; at most 50 rounds, about 5 s.
        for (int i = 0; i < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("清除"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertFalse(chapter.exists());
        // Clearing removes the cache directory itself, not just the files in it.
        assertFalse(new File(AppConstants.CACHE_PATH).exists());
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningTheUpdateSwitchOffShowsTheSyncProgress() {
        XXSYSettingActivity activity = Robolectric.setupActivity(XXSYSettingActivity.class);
        XXSYSwitcher switcher = activity.findViewById(R.id.update_switcher);
        // Starting checked makes the tap turn the switch off.
        switcher.setChecked(true);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time form a tap, not a drag.
        switcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        assertEquals("正在同步状态...", ((TextView) dialog.findViewById(R.id.dialog_progress_layout_tv_message)).getText().toString());
    }
}
