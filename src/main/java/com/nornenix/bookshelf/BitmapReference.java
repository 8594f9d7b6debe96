/*
 * Soft reference to a bitmap, enqueued on the given queue after the collector clears it.
 */
package com.nornenix.bookshelf;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class BitmapReference extends SoftReference<Bitmap>{

    protected BitmapReference(BitmapCache cache, Bitmap bitmap, ReferenceQueue<? super Bitmap> queue) {
        super(bitmap, queue);
    }
}
