/*
 * Contract for the player's state objects: each state handles pause, speak-start and finish
 * against the service and player, and names itself through getState.
 */
package com.nornenix.bookread.voice;

import java.util.List;

public interface VoicePlayerState {

	void onPause(VoiceService service, VoicePlayer2 player);

	void onSpeakStart(VoiceService service, VoicePlayer2 player, List<String> texts);

	void onFinish(VoiceService service, VoicePlayer2 player);
	
	VoiceState getState();

}
