/*
 * Handles speech requests while the voice player is closed. A non-empty sentence list switches the
 * service to a PlayingVoiceState before the player speaks it. Finishing only releases the player,
 * and the state reports VoiceState.CLOSE.
 */
package com.nornenix.bookread.voice;

import com.nornenix.Logger;

import java.util.List;

public class CloseState extends AbstractVoiceState {
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return "OnOperationCloseListener";
        }
    };

    @Override
    public void onSpeakStart(VoiceService service, VoicePlayer2 player, List<String> list) {
        // A null or empty list changes nothing, so the service stays in the closed state.
        if (list != null && list.size() != 0) {
            Logger.verbose(logger, "onStartSpeaking-------> " + list.get(0));
            service.setPlayerController(new PlayingVoiceState());
            player.speak(list, false);
            notifyPlayButton();
        }
    }

    @Override
    public void onFinish(VoiceService service, VoicePlayer2 player) {
        player.release();
    }

    @Override
    public VoiceState getState() {
        return VoiceState.CLOSE;
    }
}
