/*
 * Five Robolectric tests, each with a fresh LoopbackServer that points AppConstants.BASE_URL at a
 * local HTTP server and records the paths asked. Tests that need another host copy BASE_URL into
 * that static setting and restore it in finally, so it does not leak into later tests. Background
 * work is awaited with waitFor, which steps real time and the main looper together. The two update
 * tests save version 9.0 through VersionInfoStore, tap the settings screen's update row and then
 * act on the dialog that opens.
 */
package com.nornenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.nornenix.AppConstants;
import com.nornenix.R;
import com.nornenix.VersionInfoStore;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookcity.BookCityDatabase;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadActivityLocalBookTest;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookread.ReadPresenter;
import com.nornenix.personalcenter.XXSYSettingActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The statistics host, the update's download and install, the book city's cache, the reader's book name. */
@RunWith(RobolectricTestRunner.class)
public class HostsAndUpdateTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    /**
     * Up to 100 rounds, each sleeping 50 ms of real time so network threads move on and then
     * running main-looper tasks due in the next 50 ms, for about 5 s in all. It returns quietly on
     * timeout, so callers still assert afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void pageStatisticsArePostedToTheStatisticsHost() throws Exception {
        String defaultHost = AppConstants.STATS_HOST;
        // Sends the statistics post to the loopback server, where its path is recorded.
        AppConstants.STATS_HOST = AppConstants.BASE_URL;
        try {
            Entity.PageInfo visit = new Entity.PageInfo();
            visit.PID = 39;
            // With true the visit is uploaded without waiting for a full batch of queued visits.
            ReadApplicationLike.addInfo(visit, true);
            waitFor(() -> server.paths.contains("/Clickdaily"));
        } finally {
            // Restored even if waiting throws, because STATS_HOST is static.
            AppConstants.STATS_HOST = defaultHost;
        }
        assertTrue(server.paths.toString(), server.paths.contains("/Clickdaily"));
    }

    @Test
    public void aSignedOutUpdateDownloadsFromTheHostAndOpensTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AppConstants' folders were set from the storage of the test that loaded it first.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.SDCARD_ROOT_DIR).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The download path is served with a plain text body; answer accepts any string, not only
        // JSON.
        server.answer("/download/reader.apk", "apk bytes");
        String defaultUrl = AppConstants.OFFICIAL_DOWNLOAD_URL;
        // Whatever the app appends after "?version=" is a query, and the server records only
        // getPath, so the check for "/download/reader.apk" still matches.
        AppConstants.OFFICIAL_DOWNLOAD_URL = AppConstants.BASE_URL + "/download/reader.apk?version=";
        WebWrapper.UpdateVersionInfo version = VersionInfoStore.load();
        version.version = "9.0";
        // Saving 9.0 as the latest version is what makes the update row open an update dialog.
        VersionInfoStore.save(version);
        try {
            // No "control" settings saved: the signed-out user's update check uses the built-in ones.
            XXSYSettingActivity settings = Robolectric.setupActivity(XXSYSettingActivity.class);
            settings.findViewById(R.id.upd_version).performClick();
            // waitFor does not fail on timeout, so if no dialog opened, getLatestDialog returns
            // null and the next line throws.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_layout_btn_1).performClick();
            // A one-element array lets the lambda keep the intent. getNextStartedActivity hands
            // each started intent out only once, so without this the intent would be lost after
            // polling.
            Intent[] install = new Intent[1];
            waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

            assertTrue(server.paths.toString(), server.paths.contains("/download/reader.apk"));
            assertNotNull(install[0]);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            // The installer must receive a content: URI under the com.nornenix.provider authority,
            // not a file path.
            assertEquals("content://com.nornenix.provider/update/xxsy.apk", install[0].getDataString());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            AppConstants.OFFICIAL_DOWNLOAD_URL = defaultUrl;
        }
    }

    @Test
    public void theBackKeyLeavesAForcedUpdateOpen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WebWrapper.UpdateVersionInfo version = VersionInfoStore.load();
        version.version = "9.0";
        // Setting forceVersion equal to oldVersion makes this update a forced one, which the back
        // key must not dismiss.
        version.forceVersion = version.oldVersion;
        VersionInfoStore.save(version);
        XXSYSettingActivity settings = Robolectric.setupActivity(XXSYSettingActivity.class);
        settings.findViewById(R.id.upd_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();

        // Both down and up are sent because a Dialog acts on the back key only when it sees the up
        // that follows a down.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs any dismissal the key posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(update.isShowing());
    }

    @Test
    public void theBookCityCacheOpensOnAFreshInstall() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache folder and its files are removed so the database starts as on a fresh install.
        // listFiles is called only on an existing folder, because it gives null otherwise.
        File dir = new File(BookCityDatabase.dirPath);
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
            f.delete();
        }
        dir.delete();

        // getInstance must create the folder and the database itself. The color saved under key
        // "39" must then read back unchanged.
        BookCityDatabase.getInstance().saveRecord("39", 0xff3366);

        assertEquals(0xff3366, BookCityDatabase.getInstance().findByKey("39").headColor);
    }

    @Test
    public void theReaderNamesTheBookItsOpenerGave() {
        ReadParams params = new ReadParams();
        params.setBookId("77");
        params.setChapterId("0");
        params.setBookTitle("Moon Gate");
        params.setSource("net");
        // The reader gets its book through the ReadParams object sent under the "params" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("params", params);

        ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();

        // readModel is private and read by reflection, so renaming that field breaks this line at
        // run time, not at compile time.
        assertEquals("Moon Gate", ((ReadPresenter) ReflectionHelpers.getField(screen.get(), "readModel")).getBookName());
        ReadActivityLocalBookTest.leave(screen);
    }
}
