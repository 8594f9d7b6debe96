/*
 * Describes one picked image: its paths, size, time added, dimensions, orientation and bounds. It
 * can be passed between components as a Parcelable or a Serializable, and equality rests on path
 * and size rather than on object identity.
 */
package com.nornenix.bookread.paragraphcomment.tools.image;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornenix.bookread.paragraphcomment.Messages.PathUtil;

import java.io.Serializable;

public class ImageItem implements Parcelable, Serializable {
    public Rect bounds;

    public String name;

    public String path;

    public long   addedTime;

    public long size;

    public String thumbnailPath;

    public int orientation, width, height;

    public ImageItem() {
    }

    public boolean isPathValid() {
        return !TextUtils.isEmpty(this.path) && PathUtil.isValidPath(this.path);
    }

    public boolean equals(Object object) {
        if (object instanceof ImageItem) {
            ImageItem item = (ImageItem) object;
            // Paths must match ignoring case, and sizes must match unless either one is 0. For
            // example, "/a.jpg" of size 0 equals "/A.JPG" of size 2048. Anything that is not an
            // ImageItem falls back to identity.
            if ((this.path.equalsIgnoreCase(item.path) && this.size == item.size) ||
                    this.path.equalsIgnoreCase(item.path) && (this.size == 0L || item.size == 0L)) {
                return true;
            }
            return false;
        } else {
            return super.equals(object);
        }
    }

    public String toString() {
        // Prints hashes instead of the path itself; a null path hashes the text "null".
        return "[hash:" + this.hashCode() + ", path:" + String.valueOf(this.path).hashCode() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, or the
        // fields load into the wrong slots.
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.path);
        dest.writeLong(this.addedTime);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.name);
        dest.writeLong(this.size);
        dest.writeParcelable(this.bounds, flags);
        dest.writeInt(this.orientation);
    }

    protected ImageItem(Parcel in) {
        this.thumbnailPath = in.readString();
        this.path = in.readString();
        this.addedTime = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.name = in.readString();
        this.size = in.readLong();
        // Rect's class loader is passed so that the nested Parcelable can be rebuilt.
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
        this.orientation = in.readInt();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
