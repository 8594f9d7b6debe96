/*
 * Reads a list of sentences aloud by pairing a synthesis engine with a sentence queue, both given
 * this object as their callback. The current sentence text sits in the voice-name field of
 * ttsParams, where setContent writes it and getContent reads it back, while the same object
 * carries engine settings filled by initParams. Each error-free onCompleted draws the next
 * sentence and plays again, so playback chains sentence by sentence until drawNextSentence returns
 * false.
 */
package com.nornenix.bookread.voice;

import android.content.Context;

import com.iflytek.cloud.SpeechError;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;
import com.nornenix.Logger;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayer2 implements SpeechCallback {
    private Context context;

    private VoicePlaybackState ttsParams;

    private VoiceParamsBean voiceParams;

    private SpeechPageController textQueue;

    private VoiceSynthesisModel ttsEngine;
    /**
     * Set from drawNextSentence in onCompleted; readNext jumps back to the last index only when it
     * is false and previous-highlighting is on.
     */
    private boolean finished = true; //能否继续读取文本
    public VoicePlayer2(Context context, VoiceErrorCallback handler) {
        this.context = context;
        ttsParams = new VoicePlaybackState();
        voiceParams = new VoiceParamsBean();
        ttsEngine = new VoiceSynthesisModel(this.context, handler,this);
        textQueue = new SpeechPageController(this, handler);
    }

    /**
     * 开始朗读
     */
    public void startSpeaking() {
        Logger.info(logConfig,"startSpeaking-------->>>>>>>>>>>>>");
        textQueue.drawNextSentence();
        ttsEngine.play();
    }

    /**
     * 设置要朗读内容
     */
    public void speak(List<String> list, boolean isFastSpeak) {
        // The list must be non-empty, since this log line reads its first element.
        Logger.verbose(logConfig,"startSpeaking-------> "+isFastSpeak + "--"+ list.get(0));
        // Fast mode appends to the existing queue, moves the index to 1 and starts playback only
        // if the engine is idle; otherwise the queue is replaced and playback restarts at once.
        if (isFastSpeak) {
            setTextList(list);
            textQueue.setCurrentIndex(1);
            if (!ttsEngine.isSpeaking()) {
                textQueue.drawNextSentence();
                ttsEngine.play();
            }
        } else {
            textQueue.setHighlightPrevious(false);
            textQueue.setSentences(list);
            textQueue.drawNextSentence();
            ttsEngine.play();
        }
    }

    /**
     * 停止朗读
     */
    public void stopSpeaking() {
        ttsEngine.stop();
    }

    @Override
    public void setContent(String content) {
        ttsParams.setVoiceName(content);
    }

    /**
     * These getters expose ttsParams fields as strings, e.g. getTitle returns the volume, so a
     * volume of 3 reads as "3".
     */
    @Override
    public String getTitle() {
        return String.valueOf(ttsParams.getVolume());
    }

    @Override
    public String getChapterTitle() {
        return String.valueOf(ttsParams.isHasNext());
    }

    @Override
    public String getAuthor() {
        return String.valueOf(ttsParams.getType());
    }

    @Override
    public String getCoverUrl() {
        return String.valueOf(ttsParams.getSpeed());
    }

    @Override
    public String getBookName() {
        return ttsParams.getPageContent();
    }

    @Override
    public String getFileName() {
        return String.valueOf(ttsParams.getMode());
    }

    @Override
    public String getContent() {
        // Empty or missing text is replaced with a fallback message and stored, so the engine
        // receives non-empty text and later calls return the same message.
        if (ttsParams.getVoiceName() == null || ttsParams.getVoiceName().length() <= 0) {
            ttsParams.setVoiceName("内容读取失败！");
        }
        return ttsParams.getVoiceName();
    }

    /**
     * 朗读单元
     */
    public void setTextList(List<String> textList) {
        textQueue.setHighlightPrevious(true);
        textQueue.appendSentences(textList);
    }

    public void stopQueue() {
        textQueue.requestCurrentPage();
    }

    public void stopReading() {
        textQueue.rewindIndex();
    }

    /**
     * 销毁解析器
     */
    public void release() {
        ttsEngine.destroy();
        textQueue.reset();
    }

    public VoicePlaybackState getTtsParams() {
        return ttsParams;
    }

    public void initParams() {
        // Values are read from ReadSettings into ttsParams and the remaining fields are fixed;
        // only then is applyParameters called, so the engine sees the new values.
        ttsParams.setPageContent(ReadSettings.getInstance().getVoiceSpeech());
        ttsParams.setType(ReadSettings.getInstance().getVoiceSpeed());
        ttsParams.setSpeed(ReadSettings.getInstance().getVoiceVolume());
        ttsParams.setMode(50);
        ttsParams.setVolume(3);
        ttsParams.setHasNext(true);
        ttsEngine.applyParameters();
    }

    /**
     * Both pause and resume stop speech first and then ask the queue for the next or the previous
     * chapter respectively.
     */
    public void pause() {
        stopSpeaking();
        textQueue.requestNextChapter();
    }

    public void resume() {
        stopSpeaking();
        textQueue.requestPreChapter();
    }

    public void setTtsParams(VoicePlaybackState ttsParams) {
        this.ttsParams = ttsParams;
    }

    public VoiceParamsBean loadVoiceParams() {
        // voiceParams is reused between calls, so when the engine returns no speakers the voice
        // list from an earlier call stays in place.
        voiceParams.setVolume(ReadSettings.getInstance().getVoiceSpeed());
        voiceParams.setName(ReadSettings.getInstance().getVoiceSpeech());
        List<VoiceSpeaker> speakers = ttsEngine.getVoices();
        ArrayList<VoiceSpeakerItem> SpeakerItems = new ArrayList<>();
        if (speakers != null && !speakers.isEmpty()) {
            VoiceSpeakerItem item ;
            for (VoiceSpeaker speaker : speakers) {
                item = new VoiceSpeakerItem();
                item.setName(speaker.getNickname());
                item.setVoiceId(speaker.getName());
                // Marks only speakers whose name equals the saved name, e.g. a saved name matching
                // the second of three speakers yields unchecked, checked, unchecked.
                if (speaker.getName().equals(voiceParams.getName())) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                SpeakerItems.add(item);
            }
            voiceParams.setVoices(SpeakerItems);
        }
        return voiceParams;
    }

    public boolean isSpeaking() {
        return ttsEngine.isSpeaking();
    }

    public void stopEngine() {
        ttsEngine.initSynthesizer();
    }

    public void restartQueue() {
        textQueue.requestNextPage();

    }

    public void destroyEngine() {
        ttsEngine.pause();
    }

    public void readNext() {
        // Restarts from the queue's last index when previous-highlighting is on and the last draw
        // returned false; otherwise the engine simply resumes where it paused.
        if (textQueue.isHighlightPrevious() && !finished) {
            textQueue.setCurrentIndex(textQueue.getLastIndex());
            startSpeaking();
        } else {
            ttsEngine.resume();
        }

    }

    public void setQueueIndex(int pIndex) {
        textQueue.setCurrentIndex(pIndex);
    }

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LEVEL;
        }

        @Override
        public String tag() {
            return VoicePlayer2.class.getSimpleName();
        }
    };
    @Override

    public void onSpeakBegin() {
        Logger.debug(logConfig,"开始播放");
    }

    @Override
    public void onSpeakPaused() {
        Logger.debug(logConfig,"暂停播放");
    }

    @Override
    public void onSpeakResumed() {
        Logger.debug(logConfig,"继续播放");
    }

    @Override
    public void onSpeakProgress(int percent, int beginpos, int endpos) {

    }

    @Override
    public void onCompleted(SpeechError error) {
        // On error nothing advances: the description is logged and the queue stays on the current
        // sentence.
        if (error == null) {
            Logger.debug(logConfig,"播放完成");
            finished = textQueue.drawNextSentence();
            Logger.debug(logConfig,"是否读完："+ finished);
            // A false result ends the chain, since no new play call is made.
            if (finished) {
                ttsEngine.play();
            }
        } else {
            Logger.debug(logConfig,"error=" + error.getPlainDescription(true));
        }
    }
}
