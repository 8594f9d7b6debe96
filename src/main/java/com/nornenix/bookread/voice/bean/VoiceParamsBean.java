/*
 * Holds a voice name, volume, speed and list of speaker items, and writes and reads them through a
 * Parcel. Only name, volume and speed cross the parcel, in that order. voices is never written, so
 * a bean rebuilt by CREATOR has a null voice list. The list must be set again after unparceling.
 */
package com.nornenix.bookread.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornenix.bookread.voice.VoiceSpeakerItem;

import java.util.List;

public class VoiceParamsBean implements Parcelable {
    private int volume;
    private int speed;
    private String name;
    /**
     * Not written to the parcel. The list is stored and returned as given, with no copy.
     */
    private List<VoiceSpeakerItem> voices;

    public int getVolume() {
        return volume;
    }

    public int getSpeed() {
        return speed;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public List<VoiceSpeakerItem> getVoices() {
        return voices;
    }

    /**
     * Unlike the notification bean, there is no null check, so a null parcel throws here. The read
     * order must match writeToParcel: string, int, int.
     */
    public void readFromParcel(Parcel source) {
        name = source.readString();
        volume = source.readInt();
        speed = source.readInt();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVoices(List<VoiceSpeakerItem> voices) {
        this.voices = voices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing volume before name, for example, would make readFromParcel read the wrong types
        // from the wrong positions.
        dest.writeString(name);
        dest.writeInt(volume);
        dest.writeInt(speed);
    }

    /**
     * Private, so outside code builds a bean from a parcel only through CREATOR or the public
     * two-argument constructor.
     */
    private VoiceParamsBean(Parcel source) {
        readFromParcel(source);
    }

    // The creator argument is ignored; reads the bean from the parcel.
    public VoiceParamsBean(Parcel source, Parcelable.Creator<VoiceParamsBean> creator) {
        this(source);
    }

    /**
     * Volume and speed start at 0, and name and voices start as null.
     */
    public VoiceParamsBean() {
    }

    public static final Parcelable.Creator<VoiceParamsBean> CREATOR = new Parcelable.Creator<VoiceParamsBean>() {
        @Override
        public VoiceParamsBean createFromParcel(Parcel source) {
            return new VoiceParamsBean(source);
        }

        @Override
        public VoiceParamsBean[] newArray(int size) {
            return new VoiceParamsBean[size];
        }
    };
}
