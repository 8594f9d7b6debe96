/*
 * Row model for the speaker list: a display name, the voice id saved when the row is chosen, and a
 * checked flag that VoiceSpeechAdapter toggles as the selection changes.
 */
package com.nornenix.bookread.voice;

/**
 * 声音语音实体类。
 *
 */
public class VoiceSpeakerItem {
    private String name;//发音人
    private String voiceId;//发音id
    private boolean checked;

    public String getVoiceId() {
        return voiceId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setVoiceId(String id) {
        this.voiceId = id;
    }
}
