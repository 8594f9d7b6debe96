/*
 * Drives an iFlytek SpeechSynthesizer for the speech callback's content. initSynthesizer creates
 * the synthesizer only when the speech service is installed; play then applies parameters from the
 * SpeechCallback, stops any current speech and starts speaking, while synthesizer events flow back
 * to that same callback. Outcomes, successes included, go to the optional VoiceErrorCallback as
 * numeric codes. pause, resume, play, stop and isSpeaking use synthesizer without a null check, so
 * initSynthesizer must have created it first.
 */
package com.nornenix.bookread.voice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.nornenix.Logger;

import java.util.List;

import org.greenrobot.eventbus.DialogEvent;
import org.greenrobot.eventbus.EventBusWrapper;

public class VoiceSynthesisModel {
	private final static Logger.LogConfig logger = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return VoiceSynthesisModel.class.getSimpleName();
		}
	};

	private Context context;
	
	private SpeechSynthesizer synthesizer;
	
	private SpeechCallback speechCallback;
	
	private VoiceErrorCallback errorCallback;

	public VoiceSynthesisModel(Context context, VoiceErrorCallback errorCallback, SpeechCallback speechCallback) {
		this.context = context;
		this.errorCallback = errorCallback;
		this.speechCallback = speechCallback;
	}
	
	private boolean hasErrorCallback() {
		return errorCallback != null;
	}
	
	public List<VoiceSpeaker> getVoices() {
		String voices = SpeechUtility.getUtility().getParameter("tts");
		return VoiceSpeaker.parseSpeakers(voices);
	}

	private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Logger.debug(logger, "InitListener init() code = " + code);
			if (hasErrorCallback()) {
				// Init success, code 0, is reported as 20600; any other code passes through
				// unchanged.
				if (code == 0) {
					Logger.debug(logger, "初始化成功,code=" + code);
					errorCallback.onError(20600);
				} else {
					errorCallback.onError(code);
					Logger.debug(logger, "初始化失败,错误码: " + code);
				}
			}
		}
	};

	public void destroy() {
		Logger.warn(logger, "VoiceSDKModel已经销毁");
		// Clearing the field does not detach the listener from a synthesizer already created with
		// it; the null check below lets destroy run before initSynthesizer.
		this.initListener = null;
		if (this.synthesizer != null) {
			stop();
			this.synthesizer.destroy();
		}
	}

	public void pause() {
		this.synthesizer.pauseSpeaking();
	}

	public void resume() {
		this.synthesizer.resumeSpeaking();
	}

	public void play() {
		Logger.info(logger, "startSpeaking-------->>>>>>>>>>>>>");
		// Parameters are reapplied on each play, so changed callback values take effect on the
		// next utterance.
		applyParameters();
		if (isSpeaking()) {
			this.stop();
		}
		
		Logger.debug(logger, "play: content="+speechCallback.getContent());
		int code = synthesizer.startSpeaking(speechCallback.getContent(), synthesizerListener);
		Logger.debug(logger, "play: code="+code);
		// Each startSpeaking result is reported, not only failures: 21001 becomes 20603, 21003
		// becomes 20601, and any other code, 0 included, goes through unchanged.
		if (!hasErrorCallback())
			return;
		if (code == 21001) {
			Logger.debug(logger, "未安装语音插件");
			this.errorCallback.onError(20603);
		} else {
			if (code == 21003) {
				this.errorCallback.onError(20601);
			} else
				this.errorCallback.onError(code);
		}
	}
	
	protected boolean initSynthesizer() {
		boolean isInstalled = SpeechUtility.getUtility().checkServiceInstalled();
		
		if (isInstalled) {
			synthesizer = SpeechSynthesizer.createSynthesizer(this.context,
					initListener);
			String tts = SpeechUtility.getUtility().getParameter("tts");
			if (!TextUtils.isEmpty(tts)) {
				// Only the substring "20004" is looked for in the tts parameter; a match reports
				// 20605 before the install code below.
				if (tts.contains("20004") && hasErrorCallback()) {
					this.errorCallback.onError(20605);
				}
			}
		}
		// The install result is reported on every call: an installed service whose tts string
		// contains 20004 yields onError(20605) then onError(20602), while a missing service yields
		// only 20603.
		if (hasErrorCallback()) {
			int code = isInstalled? 20602
					: 20603;
			this.errorCallback.onError(code);
		}
		return isInstalled;
	}

	protected void applyParameters() {
		// A null params value clears earlier settings, so only the keys set below apply.
		this.synthesizer.setParameter("params", null);
		this.synthesizer.setParameter("engine_type",
				"local");
		// voice_name, speed, pitch, volume, stream_type and request_audio_focus take getBookName,
		// getAuthor, getFileName, getCoverUrl, getTitle and getChapterTitle in that order;
		// engine_type is fixed to local.
		this.synthesizer.setParameter("voice_name",
				this.speechCallback.getBookName());
		this.synthesizer.setParameter("speed",
				this.speechCallback.getAuthor());
		this.synthesizer.setParameter("pitch",
				this.speechCallback.getFileName());
		this.synthesizer
				.setParameter("volume", this.speechCallback.getCoverUrl());
		this.synthesizer.setParameter("stream_type",
				this.speechCallback.getTitle());
		this.synthesizer.setParameter("request_audio_focus",
				this.speechCallback.getChapterTitle());
	}

	public void stop() {
		this.synthesizer.stopSpeaking();
	}

	public boolean isSpeaking() {
		return this.synthesizer.isSpeaking();
	}

	private SynthesizerListener synthesizerListener = new SynthesizerListener() {
		
		@Override
		public void onSpeakBegin() {
			// Begin, pause, resume and progress are forwarded unchanged; buffer progress and
			// onEvent are ignored.
			speechCallback.onSpeakBegin();
		}
		@Override
		public void onSpeakPaused() {
			speechCallback.onSpeakPaused();
		}

		@Override
		public void onSpeakResumed() {
			speechCallback.onSpeakResumed();
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			speechCallback.onSpeakProgress(percent, beginPos, endPos);
		}

		@Override
		public void onCompleted(SpeechError error) {
			// speechCallback is notified first, even on error. Only an error whose description contains
			// 20015 reports 20601 and posts the dialog event. A failed post is caught so this
			// callback does not throw.
			speechCallback.onCompleted(error);
			if(error != null){
				String desc = error.getPlainDescription(true);
				if (!TextUtils.isEmpty(desc) && desc.contains("20015")) {
					if (hasErrorCallback())
						errorCallback.onError(20601);
					try {
						DialogEvent event = new DialogEvent();
						event.setCode("voice_failed_dialog");
						event.setTitle("开启讯飞语记权限");
						event.setDialogContent("请打开讯飞语记app，赋予相应的权限");
						EventBusWrapper.post(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}
	};
}
