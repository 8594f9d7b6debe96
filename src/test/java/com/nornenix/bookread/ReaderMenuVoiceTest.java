/*
 * Drives ReadActivity on a local two-chapter book, on a phone-sized Robolectric screen. open
 * writes the book, starts the reader and waits for loading. tap sends a press and a release to a
 * view's centre. run steps the main looper frame by frame on a clock moved by hand. The voice test
 * registers bindableVoiceService and waits for the speech engine before the voice button is
 * clicked. VoicePauseTest reuses tap, run and bindableVoiceService, so they are static and
 * package-visible.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.StartApp;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.view.menu.ColorPickerView;
import com.nornenix.bookread.voice.VoiceService;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The reader's menu opens on a centre tap; reading aloud moves through the page into the next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a page holds what a phone's does
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderMenuVoiceTest {

    /**
     * Each test gets a fresh folder for its book file, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open; every test calls open first, because closeTheReader uses it.
     */
    private ActivityController<ReadActivity> screen;

    @After
    public void closeTheReader() {
        screen.pause().stop().destroy(); // it leaves the event bus
        // The settings singletons live in static fields that outlast the activity; clearing them
        // keeps one test's settings out of the next.
        ReflectionHelpers.setStaticField(ReadSettings2.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadSettings.class, "instance", null);
    }

    @Test
    public void aCentreTapOpensTheMenuAndTheNextClosesIt() throws Exception {
        ReadActivity reader = open();
        View menu = reader.findViewById(R.id.read_view_menu);
        View page = ReflectionHelpers.getField(reader, "readView");

        tap(page);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(page);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void theChapterBarsTipShowsItsWholePercent() throws Exception {
        ReadActivity reader = open();
        tap(ReflectionHelpers.getField(reader, "readView"));

        ((SeekBar) reader.findViewById(R.id.read_menu_bottom_adjust_chapter_seekbar)).setProgress(45);
        assertEquals("45%", ((TextView) reader.findViewById(R.id.read_menu_bottom_progress_tip_percent)).getText().toString());
    }

    @Test
    public void theColourBandsLeftEdgePicksTheColourDrawnThere() throws Exception {
        ReadActivity reader = open();
        tap(ReflectionHelpers.getField(reader, "readView"));
        reader.findViewById(R.id.read_menu_bottom_setting).performClick();
        // Lets the settings panel open and lay out, about 63 frames of 16 ms, before its theme
        // list is read.
        run(1000);
        RecyclerView themes = (RecyclerView) ((ViewGroup) reader.findViewById(R.id.read_background_picker_view)).getChildAt(0);
        // The customise item is taken as the second from the end of the theme list; with 8 themes,
        // that is position 6.
        int customize = themes.getAdapter().getItemCount() - 2;
        // Scrolling first gives that row a view holder; findViewHolderForAdapterPosition returns
        // null for a position that is not laid out.
        themes.scrollToPosition(customize);
        run(500);
        themes.findViewHolderForAdapterPosition(customize).itemView.findViewById(R.id.icon).performClick();
        run(1000);

        ColorPickerView picker = StartApp.find(reader.getWindow().getDecorView(), ColorPickerView.class);
        assertEquals(reader.getWindow().getDecorView().getWidth(), picker.getMinimumWidth()); // it fits the screen
        // At 360dp and xhdpi the screen is 720 px wide, so the touch lands at x = 115.2 px,
        // halfway down the band.
        float left = picker.getMinimumWidth() * 0.16f; // the band and its gradient start here, in portrait
        float y = picker.getMinimumHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Only a press is sent, so the colour must already be picked on ACTION_DOWN, with no move
        // or release.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left, y, 0));
        View shown = reader.findViewById(R.id.Layout_color_active_area); // the picked background
        assertEquals(Color.RED, ((ColorDrawable) shown.getBackground()).getColor()); // the band's first hue
    }

    @Test
    public void readingAloudGoesThroughTheShownPageIntoTheNext() throws Exception {
        // Reading aloud is tried as a signed-in user, so the session is saved before the reader is
        // opened.
        Entity.User user = new Entity.User();
        user.Id = "7";
        user.bLogin = true;
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        ReadActivity reader = open();
        ReadPresenter presenter = ReflectionHelpers.getField(reader, "readModel");
        // Registered before the voice button is clicked, so the bind that the click makes receives
        // this service's binder.
        ServiceController<VoiceService> service = bindableVoiceService();
        // Polls for at most 5 seconds of real time, 500 sleeps of 10 ms, and ends early once
        // speechInitializing turns false.
        for (int i = 0; i < 500 && (boolean) ReflectionHelpers.getField(reader, "speechInitializing"); i++) {
            Thread.sleep(10); // the speech engine starts on its own thread
        }

        tap(ReflectionHelpers.getField(reader, "readView"));
        reader.findViewById(R.id.read_menu_top_voice_img).performClick();
        service.create();
        run(1000);
        Object player = ReflectionHelpers.getField(service.get(), "playerHelper");
        List<String> firstPage = presenter.getPageSentences();
        // Speech starts at the first sentence of the page on screen.
        assertEquals(firstPage.get(0), ReflectionHelpers.callInstanceMethod(player, "getContent"));

        // Waits up to 150 simulated seconds for the page index to leave 0 as the sentences are
        // spoken through.
        for (int s = 0; s < 150 && presenter.getReadParams().getPageIndex() == 0; s++) {
            run(1000);
        }
        assertEquals(1, presenter.getReadParams().getPageIndex());
        run(1000);
        String spoken = ReflectionHelpers.callInstanceMethod(player, "getContent");
        // The failure message is the spoken text, which must be a sentence of the new page and not
        // one left from page 0.
        assertTrue(spoken, presenter.getPageSentences().contains(spoken));
    }

    private ReadActivity open() throws Exception {
        StringBuilder text = new StringBuilder();
        for (String heading : new String[] {"第一章 风起", "第二章 云涌"}) {
            text.append(heading).append('\n');
            for (int i = 1; i <= 30; i++) {
                text.append("第").append(i).append("段。天色将明，城门外的长街上已有行人来往。他走得很慢，像是在等什么人。\n");
            }
        }
        File file = folder.newFile("book.txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        screen = Robolectric.buildActivity(ReadActivity.class, ReadActivityLocalBookTest.readIntent(file)).setup();
        ReadActivity reader = screen.get();
        ExecutorService executor = ReflectionHelpers.getField(reader, "executor");
        // Waits up to 20 seconds for an empty task. If the executor runs tasks in order, the book
        // loading queued before it has finished; the idle below then applies what that loading
        // posted to the main thread.
        executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        tap(reader.findViewById(R.id.read_view_help)); // the first-run help takes the first tap
        return reader;
    }

    /**
     * Android creates the manifest's VoiceService when the reader binds it and hands its binder
     * back before the speech engine reports ready; Robolectric is given that binder up front.
     */
    static ServiceController<VoiceService> bindableVoiceService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<VoiceService> service = Robolectric.buildService(VoiceService.class);
        // Builds the service's nested VoiceServiceBinder by reflection around the controller's
        // VoiceService instance, the same object that service.create() later starts.
        IBinder binder = ReflectionHelpers.callConstructor(
                Class.forName(VoiceService.class.getName() + "$VoiceServiceBinder").asSubclass(IBinder.class),
                ReflectionHelpers.ClassParameter.from(VoiceService.class, service.get()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceService.class), binder);
        // Robolectric then calls onServiceConnected inside bindService itself, not on a later
        // looper turn.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return service;
    }

    static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, at the same point, well under the long-press
        // timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of frames lets any click the view posts run before the caller checks.
        run(1000);
    }

    /** Steps the clock by hand, 16 ms a frame: the reader's views post themselves each frame. */
    static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // One pass per 16 ms frame: run(1000) makes 63 passes and moves the clock 1008 ms.
        for (long t = 0; t < millis; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 50 tasks per frame, so a view that keeps reposting itself cannot stop the
            // loop from reaching the next frame.
            for (int k = 0; k < 50 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
        }
    }
}
