/*
 * Supplies book metadata and the current text to the reader, and receives speech lifecycle events.
 * SpeechPageController passes each sentence it draws to setContent.
 */
package com.nornenix.bookread.voice;

import com.iflytek.cloud.SpeechError;

/**
 * 获取图书回调
 */
public interface SpeechCallback {
    void setContent(String curText);

    String getTitle();

    String getChapterTitle();

    String getAuthor();

    String getCoverUrl();

    String getBookName();

    String getFileName();

    String getContent();

    void onCompleted(SpeechError speechError);

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakProgress(int index, int start, int end);

    void onSpeakResumed();
}
