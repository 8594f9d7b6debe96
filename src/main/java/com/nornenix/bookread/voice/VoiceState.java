package com.nornenix.bookread.voice;

/**
 * 语音状态
 */
public enum VoiceState {
    /**
     * 播放
     */
    PLAY,
    /**
     * 暂停
     */
    PAUSE,
    /**
     * 关闭
     */
    CLOSE
}
