/*
 * Opens a one-chapter book as a signed-in user and starts reading aloud through the reader's
 * top-menu voice button, using the bindable VoiceService from ReaderMenuVoiceTest. It then checks
 * the voice menu's play-pause button and its speed slider. readAloud fills the fields service and
 * player that both tests read, so each test calls it first. closeTheReader then tears the screen
 * down and clears the settings singletons.
 */
package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.voice.PauseState;
import com.nornenix.bookread.voice.PlayingVoiceState;
import com.nornenix.bookread.voice.VoiceConstants;
import com.nornenix.bookread.voice.VoiceService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Reading aloud from the voice menu: its button pauses and resumes, its slider sets the speed steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the voice test's configuration: text is measured
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoicePauseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<ReadActivity> screen;
    private ServiceController<VoiceService> service;
    /**
     * The service's playerHelper, whose getContent is the sentence being spoken.
     */
    private Object player;

    @After
    public void closeTheReader() {
        screen.pause().stop().destroy();
        ReflectionHelpers.setStaticField(ReadSettings2.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadSettings.class, "instance", null);
    }

    @Test
    public void theVoiceMenuButtonPausesTheSpeechAndResumesIt() throws Exception {
        View button = readAloud().findViewById(R.id.read_menu_voice_play_pause);
        String sentence = ReflectionHelpers.callInstanceMethod(player, "getContent");

        button.performClick();
        ReaderMenuVoiceTest.run(20000);
        // The playback state is read from the class of the service's playerController.
        assertSame(PauseState.class, ReflectionHelpers.getField(service.get(), "playerController").getClass());
        assertEquals(sentence, ReflectionHelpers.callInstanceMethod(player, "getContent"));

        button.performClick();
        // After resuming, ten simulated seconds must move speech on to another sentence, so the
        // player is no longer held.
        ReaderMenuVoiceTest.run(10000);
        assertSame(PlayingVoiceState.class, ReflectionHelpers.getField(service.get(), "playerController").getClass());
        assertNotEquals(sentence, ReflectionHelpers.callInstanceMethod(player, "getContent"));
    }

    @Test
    public void eachSliderStepSetsItsSpeed() throws Exception {
        SeekBar slider = readAloud().findViewById(R.id.read_menu_voice_seekbar);
        // The max is one less than the number of speed steps, so each progress value from 0 to max
        // indexes one step.
        assertEquals(VoiceConstants.PROGRESS_STEPS.length - 1, slider.getMax());

        // Progress 5 selects PROGRESS_STEPS[5]; a SeekBar clamps to its max, so this needs at
        // least six steps.
        slider.setProgress(5);
        // setProgress does not end a drag, so the listener's onStopTrackingTouch is called
        // directly.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider); // the finger lifted
        ReaderMenuVoiceTest.run(100);
        // The speed reaches the engine as a string in the synthesizer's parameters map, under the
        // key speed.
        Map<String, String> engine = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(player, "ttsEngine"), "synthesizer"), "parameters");
        assertEquals(VoiceConstants.PROGRESS_STEPS[5], ReadSettings2.getInstance().getVoiceSpeed());
        assertEquals(String.valueOf(VoiceConstants.PROGRESS_STEPS[5]), engine.get("speed"));
    }

    /** A signed-in user's local book read aloud from the menu's 听书; a tap then opens the voice menu. */
    private View readAloud() throws Exception {
        Entity.User user = new Entity.User();
        user.Id = "7";
        user.bLogin = true;
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        // Each paragraph carries its number twice, so the sentences are distinct and a change of
        // getContent shows that speech moved on.
        StringBuilder text = new StringBuilder("第一章 风起\n");
        for (int i = 1; i <= 20; i++) {
            text.append("第").append(i).append("段。天色将明，第").append(i).append("条长街上已有行人来往。\n");
        }
        File file = folder.newFile("book.txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        screen = Robolectric.buildActivity(ReadActivity.class, ReadActivityLocalBookTest.readIntent(file)).setup();
        ReadActivity reader = screen.get();
        ExecutorService executor = ReflectionHelpers.getField(reader, "executor");
        // Waits for the loading work queued on the reader's executor, as ReaderMenuVoiceTest.open
        // does.
        executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        ReaderMenuVoiceTest.tap(reader.findViewById(R.id.read_view_help)); // the first-run help takes the first tap
        // Registered before the voice button is clicked, so that click's bind receives the
        // service's binder.
        service = ReaderMenuVoiceTest.bindableVoiceService();
        for (int i = 0; i < 500 && (boolean) ReflectionHelpers.getField(reader, "speechInitializing"); i++) {
            Thread.sleep(10); // the speech engine starts on its own thread
        }
        View page = ReflectionHelpers.getField(reader, "readView");
        ReaderMenuVoiceTest.tap(page);
        reader.findViewById(R.id.read_menu_top_voice_img).performClick();
        // The service is created after the bind, and a simulated second lets speech start before
        // playerHelper is read.
        service.create();
        ReaderMenuVoiceTest.run(1000);
        player = ReflectionHelpers.getField(service.get(), "playerHelper");
        ReaderMenuVoiceTest.tap(page);
        // The decor view is returned so that findViewById searches the whole window, the voice
        // menu included.
        return reader.getWindow().getDecorView();
    }
}
