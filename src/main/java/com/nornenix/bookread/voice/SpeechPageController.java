/*
 * Walks a list of sentences one at a time for read-aloud. It posts VoiceEvent codes on the event
 * bus to highlight the current sentence and to ask for pages or chapters. The list and its cached
 * count are managed through setSentences, appendSentences and reset. drawNextSentence advances
 * currentIndex after each sentence. When the index passes the end, the position is kept in
 * lastIndex, the index returns to zero and error code 20604 goes to the VoiceErrorCallback.
 */
package com.nornenix.bookread.voice;

import java.util.List;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.VoiceEvent;

import com.nornenix.Logger;

/**
 * 朗读句子与翻页控制器
 */
public class SpeechPageController {

    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return SpeechPageController.class.getSimpleName();
        }
    };
    /**
     * 当前朗读句子的位置
     */
    protected int currentIndex;
    /**
     * Cached size of sentences that drawNextSentence compares currentIndex against, so it must be
     * refreshed whenever the list changes.
     */
    private int sentenceCount;
    /**
     * 句子读完时保存的位置
     */
    private int lastIndex   = 0;
    /**
     * 是否高亮上一句
     */
    private boolean highlightPrevious = false;
    protected List<String> sentences;
    private SpeechCallback contentCallback;
    private VoiceErrorCallback state;

    public SpeechPageController(SpeechCallback callback, VoiceErrorCallback state) {
        this.contentCallback = callback;
        this.state = state;
    }

    public void appendSentences(List<String> texts) {
        // Appending is ignored until setSentences has supplied a list.
        if (sentences != null) {
            this.sentences.addAll(texts);
            this.sentenceCount = this.sentences.size();
        }

    }

    /**
     * 请求当前页。
     */
    protected void requestCurrentPage() {
        VoiceEvent event = new VoiceEvent();
        event.setCode("getCurrentPageContent");
        EventBusWrapper.post(event);
    }


    public boolean isHighlightPrevious() {
        return highlightPrevious;
    }

    /**
     * 请求下一页。
     */
    public void requestNextPage() {
        VoiceEvent event = new VoiceEvent();
        event.setCode("loadNextPage");
        EventBusWrapper.post(event);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setHighlightPrevious(boolean param) {
        highlightPrevious = param;
    }

    public void reset() {
        if (sentences != null) {
            sentences.clear();
            sentences = null;
        }
        this.currentIndex = 0;
        this.sentenceCount = 0;
    }

    /**
     * 绘画下一句。
     */
    protected boolean drawNextSentence() {
        Logger.debug(logger,"drawSlectLines-------->>>>>>>>>>>>>");
        boolean result = false;
        if (sentences == null || sentences.isEmpty()) {
            return result;
        }
        result = true;
        // End of list: with 3 sentences, the fourth call sees currentIndex 3, stores 3 in
        // lastIndex, resets the index to 0 and returns false.
        if (currentIndex >= sentenceCount) {
            lastIndex = currentIndex;
            currentIndex = 0;
            state.onError(20604);
            return false;
        }
        String text = sentences.get(currentIndex);
        contentCallback.setContent(text);
        VoiceEvent event = new VoiceEvent();
        if (text != null) {//设置内容长度
            event.setSentenceLength(text.length());
        }

        // With highlightPrevious set, the posted index is one behind, so at currentIndex 0 it is
        // -1.
        if (highlightPrevious) {
            event.setIndex(currentIndex - 1);
        } else {
            event.setIndex(currentIndex);
        }

        event.setCode("drawSlectLines");
        EventBusWrapper.post(event);
        // The index moves on only after the event is posted, so the event carries the index of the
        // sentence just set.
        currentIndex++;
        return result;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * 下一章
     */
    public void requestNextChapter() {
        VoiceEvent event = new VoiceEvent();
        event.setCode("jumpNextChapter");
        EventBusWrapper.post(event);
    }

    /**
     * 上一章
     */
    public void requestPreChapter() {
        VoiceEvent event = new VoiceEvent();
        event.setCode("jumpPreChapter");
        EventBusWrapper.post(event);
    }

    protected void rewindIndex() {
        // Steps back one sentence, clamped at zero. An index already past sentenceCount is left
        // unchanged.
        if (currentIndex <= sentenceCount) {
            --currentIndex;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }

    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setSentences(List<String> sentences) {
        this.sentences = sentences;
        if (sentences != null) {
            sentenceCount = sentences.size();
        }
    }
}
