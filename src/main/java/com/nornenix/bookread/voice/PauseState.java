/*
 * Resumes or ends reading from the paused state. While the service is silenced, a start only hands
 * the list to the player and clears the flag, so the state stays paused. Otherwise it moves to
 * PlayingVoiceState and restarts or continues reading. Finishing moves to CloseState and releases
 * the player.
 */
package com.nornenix.bookread.voice;

import java.util.List;

public class PauseState extends AbstractVoiceState {

    @Override
    public void onSpeakStart(VoiceService service, VoicePlayer2 player, List<String> list) {
        if (service.isSilenced()) {
            //静音时
            player.setTextList(list);
            service.setSilencedFlag(false);

        } else {
            service.setPlayerController(new PlayingVoiceState());
            // Music mode stops and restarts speaking rather than continuing with readNext, and the
            // music flag is cleared on either branch.
            if (service.isMusicMode()) {//音乐模式
                player.stopReading();
                player.startSpeaking();
            } else {
                player.readNext();
            }
            service.setMusicMode(false);
            notifyPlayButton();
        }
    }

    @Override
    public void onFinish(VoiceService service, VoicePlayer2 player) {
        service.setPlayerController(new CloseState());
        player.release();
        notifyPlayButton();
    }

    @Override
    public VoiceState getState() {
        return VoiceState.PAUSE;
    }
}
