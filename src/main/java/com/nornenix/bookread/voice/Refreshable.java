/*
 * Single-method callback that VoiceSpeechAdapter calls after its last row is toggled.
 */
package com.nornenix.bookread.voice;

/**
 * 刷新UI接口
 */
public interface Refreshable {
    void refresh();
}
