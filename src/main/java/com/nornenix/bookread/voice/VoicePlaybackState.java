/*
 * A mutable holder for one page's playback settings: mode, voice name, whether a next page exists,
 * volume, speed, the page text to read and a status type. It has only plain getters and setters
 * with no checks. Any limits on volume, speed or type must be enforced by the callers.
 */
package com.nornenix.bookread.voice;

/**
 * Until set, every field keeps its Java default: 0 for the ints, false for hasNext, and null for
 * the strings.
 */
public class VoicePlaybackState {

    //播放模式 0 为普通模式 1accessibility
    private int mode;

    //当前播放语音 在线
    private String voiceName;

    //true 表示有下一页 false 表示无下一页了
    private boolean hasNext;

    //音量
    private int volume;

    //语速
    private int speed;

    //要播放的每页内容
    private String pageContent;

    //播放状态
    private int type;

    public String getVoiceName() {
        return voiceName;
    }

    public int getVolume() {
        return volume;
    }

    public int getType() {
        return type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public String getPageContent() {
        return pageContent;
    }

    public int getSpeed() {
        return speed;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
