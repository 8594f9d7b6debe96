/*
 * Stand-in for SpeechSynthesizer of the iFlytek speech SDK (MSC), which no registry serves.
 * A plain synthesizer that makes no sound: each text it is given is "spoken" in a time that grows
 * with its length. The listener hears onSpeakBegin, then onSpeakProgress and onCompleted when the
 * time is up, so reading aloud moves on. Pause holds the time, resume runs the rest, stop drops
 * the text. Every callback comes on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** About four characters a second, the pace of plain Chinese speech. */
    private static final long MILLIS_PER_CHAR = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private SynthesizerListener listener;
    private int textLength;
    private boolean speaking;
    private boolean paused;
    private long endTime;
    private long remaining;

    private final Runnable begin = new Runnable() {
        @Override
        public void run() {
            SynthesizerListener current;
            synchronized (SpeechSynthesizer.this) {
                current = listener;
            }
            if (current != null) {
                current.onSpeakBegin();
            }
        }
    };

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            SynthesizerListener current;
            int length;
            synchronized (SpeechSynthesizer.this) {
                current = listener;
                length = textLength;
                speaking = false;
                listener = null;
            }
            if (current != null) {
                current.onSpeakProgress(100, 0, length);
                current.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** A null value for "params" clears every setting. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Starts speaking the text, dropping any text still being spoken; 0 means started. */
    public synchronized int startSpeaking(String text, SynthesizerListener synthesizerListener) {
        stopSpeaking();
        listener = synthesizerListener;
        textLength = text == null ? 0 : text.length();
        speaking = true;
        long duration = textLength * MILLIS_PER_CHAR;
        endTime = SystemClock.uptimeMillis() + duration;
        handler.post(begin);
        handler.postDelayed(finish, duration);
        return 0;
    }

    public synchronized void pauseSpeaking() {
        if (!speaking || paused) {
            return;
        }
        paused = true;
        remaining = Math.max(0, endTime - SystemClock.uptimeMillis());
        handler.removeCallbacks(finish);
        final SynthesizerListener current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onSpeakPaused();
            }
        });
    }

    public synchronized void resumeSpeaking() {
        if (!speaking || !paused) {
            return;
        }
        paused = false;
        endTime = SystemClock.uptimeMillis() + remaining;
        final SynthesizerListener current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onSpeakResumed();
            }
        });
        handler.postDelayed(finish, remaining);
    }

    public synchronized void stopSpeaking() {
        handler.removeCallbacks(begin);
        handler.removeCallbacks(finish);
        speaking = false;
        paused = false;
        listener = null;
    }

    /** True from start to completion, except while paused. */
    public synchronized boolean isSpeaking() {
        return speaking && !paused;
    }

    public synchronized boolean destroy() {
        stopSpeaking();
        return true;
    }
}
