/*
 * Contract for a read-aloud engine. It covers the lifecycle (init, prepare, release), attaching to
 * an activity, speaking a range of sentences with optional appending, and playback queries and
 * control. It also covers voice parameters, speech rate, and the cover, menu and dialog UI tied to
 * reading.
 */
package com.nornenix.bookread.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.nornenix.bookread.voice.bean.VoiceParamsBean;

import java.util.List;

/**
 * 朗读接口
 */
public interface VoicePlayer {
    void init();

    void release();

    void attachActivity(Activity activity);

    void detachActivity(Activity activity);

    void speakTexts(List<String> texts,int start,int end,boolean append);

    boolean isSpeaking();

    void showCover(String bookName, String authorName, String coverUrl, Bitmap cover);

    boolean isPlaying();

    void setParams(VoiceParamsBean params);

    void clearCache();

    boolean isBusy();

    VoiceParamsBean getParams();

    boolean isReady();

    void pause();

    void stop();

    void setRate(int position, int changedValue);

    String getCurrentText();

    void showMenu(Activity activity, IVoiceCallback callback);

    void showDialog(Context context, IVoiceCallback callback);

    void prepare(Context contx);
}
