/*
 * Carries a notification's icon, title, content, subtitle and action across a Parcel.
 * writeToParcel writes a Bundle holding the icon, then the four strings, and readFromParcel reads
 * them back in that same order. CREATOR rebuilds a bean through the protected Parcel constructor.
 * Both directions do nothing when the parcel is null.
 */
package com.nornenix.bookread.voice.bean;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VoiceNotificationBean implements Parcelable {
    private Bitmap icon;
    private String title;
    private String content;
    private String subtitle;
    private String action;

    public String getAction() {
        return action;
    }

    /**
     * The Bundle key for the icon; writeToParcel and readFromParcel must use the same key, or the
     * icon reads back as null.
     */
    private static final String ICON_KEY = "b_icon";

    public Bitmap getIcon() {
        return icon;
    }

    public void readFromParcel(Parcel source) {
        if (source != null) {
            // The icon goes in a Bundle rather than straight into the parcel, so this class's
            // loader is passed in case the Bundle must load the Bitmap class when it is opened.
            Bundle bundle = source.readBundle(VoiceNotificationBean.class.getClassLoader());
            this.icon = bundle.getParcelable(ICON_KEY);
            // The strings must be read in the order writeToParcel writes them: title, content,
            // subtitle, action. A change on one side only would shift values into the wrong
            // fields.
            title = source.readString();
            content = source.readString();
            subtitle = source.readString();
            action = source.readString();
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null parcel writes nothing, not even the Bundle, so readFromParcel would find no data
        // to read.
        if (dest != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(ICON_KEY, icon);
            dest.writeBundle(bundle);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(subtitle);
            dest.writeString(action);
        }
    }

    public static final Parcelable.Creator<VoiceNotificationBean> CREATOR = new Parcelable.Creator<VoiceNotificationBean>() {
        @Override
        public VoiceNotificationBean createFromParcel(Parcel source) {
            return new VoiceNotificationBean(source);
        }

        @Override
        public VoiceNotificationBean[] newArray(int size) {
            return new VoiceNotificationBean[size];
        }
    };

    /**
     * Used by CREATOR and by the two-argument constructor; all state comes from readFromParcel.
     */
    protected VoiceNotificationBean(Parcel source) {
        readFromParcel(source);
    }

    // The creator argument is ignored; reads the bean from the parcel.
    public VoiceNotificationBean(Parcel source, Parcelable.Creator<VoiceNotificationBean> creator) {
        this(source);
    }

    /**
     * Every field starts as null until its setter is called.
     */
    public VoiceNotificationBean() {
    }
}
