/*
 * Base for voice player states: it gives each state empty pause, speak-start and finish handlers,
 * so subclasses override only the transitions they react to, and a helper that posts a play-button
 * refresh event.
 */
package com.nornenix.bookread.voice;

import java.util.List;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.VoiceEvent;

public abstract class AbstractVoiceState implements VoicePlayerState {

	protected void notifyPlayButton() {
		// 激活event bus事件
		VoiceEvent event = new VoiceEvent();
		event.setCode("notifyPlayButton");
		EventBusWrapper.post(event);
	}
	
	@Override
	public void onPause(VoiceService service, VoicePlayer2 player) {
		
	}

	@Override
	public void onSpeakStart(VoiceService service, VoicePlayer2 player, List<String> texts) {
		
	}

	@Override
	public void onFinish(VoiceService service, VoicePlayer2 player) {
		
	}

}
