/*
 * Maps string keys to bitmaps held through soft references, so the garbage collector may clear
 * them when memory runs low, and get then answers null just as for an absent key. put wraps each
 * bitmap in a BitmapReference tied to the shared queue. getById looks up the decimal form of an
 * int id, so 42 finds key "42". remove recycles a still-live bitmap before dropping its entry.
 */
package com.nornenix.bookshelf;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

public class BitmapCache {

    private Hashtable<String, BitmapReference> references;
    private ReferenceQueue<Bitmap> queue;

    public BitmapCache() {
        references = new Hashtable<String, BitmapReference>();
        queue = new ReferenceQueue<Bitmap>();
    }

    public Bitmap get(String key) {
        Bitmap bitmap = null;
        try {
            BitmapReference ref = references.get(key);
            if (ref != null) {
                bitmap = ref.get();
            }
            if (bitmap != null) {
                // A recycled bitmap can no longer be drawn, so it counts as a miss.
                if (bitmap.isRecycled()) {
                    bitmap = null;
                }
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    public void remove(String key) {
        BitmapReference ref = key != null ? references.get(key) : null;
        if (key != null && !key.equals("") && ref != null) {
            try {
                Bitmap bitmap = ref.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                references.remove(key);
            } catch (Exception e) {
            }

        }
    }

    public Bitmap getById(int id) {
        String key = String.valueOf(id);
        return get(key);
    }

    public void put(String key, Bitmap bitmap) {
        BitmapReference ref = new BitmapReference(this, bitmap, queue);
        references.put(key, ref);
    }

}
