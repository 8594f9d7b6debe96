/*
 * Runs VoicePlayer2 through a two-sentence page on Robolectric's main looper. It records every
 * code the player reports through VoiceErrorCallback, in order.
 */
package com.nornenix.bookread.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayer2Test {

    @Test
    public void readingAloudMovesFromSentenceToSentenceToTheEndOfThePage() {
        Context context = RuntimeEnvironment.getApplication();
        // The speech library's utility is created first, with a test app id, before the player
        // builds its engine.
        SpeechUtility.createUtility(context, "appid=test");
        final List<Integer> codes = new ArrayList<>();
        VoicePlayer2 player = new VoicePlayer2(context, new VoiceErrorCallback() {
            @Override
            public void onError(int errorCode) {
                // Codes are kept in arrival order, so the final assertion checks the sequence as
                // well as the values.
                codes.add(errorCode);
            }
        });
        player.stopEngine();
        player.speak(new ArrayList<>(Arrays.asList("第一句。", "然后第二句。")), false);
        assertEquals("第一句。", player.getContent());

        // Sixty simulated seconds let the posted speech callbacks run to the end of the page.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        assertEquals("然后第二句。", player.getContent());
        // After the last sentence, getContent still holds it, but isSpeaking is false.
        assertFalse(player.isSpeaking());
        // Installed, first sentence started, initialised, second sentence started, end of page.
        assertEquals(Arrays.asList(20602, 0, 20600, 0, 20604), codes);
    }
}
