/*
 * State in force while text is spoken: pause swaps in PauseState, finish swaps in CloseState and
 * releases the player, and a speak request restarts the queue; each handler ends by posting a
 * play-button refresh.
 */
package com.nornenix.bookread.voice;

import java.util.List;

import com.nornenix.Logger;

public class PlayingVoiceState extends AbstractVoiceState {
	
	private final static Logger.LogConfig logger = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return PlayingVoiceState.class.getSimpleName();
		}
	};

	@Override
	public void onPause(VoiceService service, VoicePlayer2 player) {
		// Installs PauseState as the next controller and holds the engine where it is speaking.
		service.setPlayerController(new PauseState());
		player.destroyEngine();
		notifyPlayButton();
	}

	@Override
	public void onSpeakStart(VoiceService service, VoicePlayer2 player, List<String> texts) {
		// texts.get(0) throws on an empty list, so callers must pass at least one text.
		Logger.info(logger, "onStartSpeaking------->" + " " + texts.get(0));
		
		boolean isSilence = service.isSilenced();
		// The queue is rewound only when the service is past index 0 and not silenced; a silenced
		// request keeps its current queue position.
		if (service.getCurrentIndex() != 0 && !isSilence) {
			player.setQueueIndex(0);
		}
		// speak gets the flag read before it is cleared below, so silence applies to this one
		// request only.
		player.speak(texts, isSilence);
		// 重置静默标志
		service.setSilencedFlag(false);
		notifyPlayButton();
	}

	@Override
	public void onFinish(VoiceService service, VoicePlayer2 player) {
		service.setPlayerController(new CloseState());
		player.release();
		notifyPlayButton();
	}

	@Override
	public VoiceState getState() {
		return VoiceState.PLAY;
	}

}
