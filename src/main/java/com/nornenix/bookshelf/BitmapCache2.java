/*
 * Serves bitmaps for drawable resource ids from one shared cache. On a miss it decodes the bitmap
 * from the app's resources and stores it under the id's decimal string. A bitmap counts as usable
 * only when it is non-null and not recycled, and that test gates both reuse and storing. So a
 * failed decode comes back as null and is not cached.
 */
package com.nornenix.bookshelf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nornenix.app.AppGlobals;

/**
 * Lazily created singleton that wraps one BitmapCache; writes to it go through put, which locks
 * on this instance.
 */
public class BitmapCache2 {
      private BitmapCache imageRequest;
      private static volatile BitmapCache2 instance;
      /**
       * Double-checked locking: the volatile read lets callers skip the lock once the instance
       * exists, and the second null check inside the lock stops two racing threads from each
       * creating one.
       */
      public static BitmapCache2 getInstance() {
            BitmapCache2 cached = instance;
            if (cached == null) {
                  synchronized (BitmapCache2.class) {
                        if (instance == null) {
                              instance = new BitmapCache2();
                        }
                        return instance;
                  }
            }

            return cached;
      }

      private static Bitmap decodeBitmap(Resources res, int id) {
            Bitmap bitmap;
            // Any decoding failure, including running out of memory, is turned into a null result
            // instead of propagating.
            try {
                  bitmap = BitmapFactory.decodeResource(res, id, null);
            } catch (OutOfMemoryError | Exception e) {
                  bitmap = null;
            }

            return bitmap;
      }

      public static boolean isInvalid(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                  return false;
            } else {
                  return true;
            }
      }

      private BitmapCache2() {
            this.imageRequest = new BitmapCache();
      }

      public void put(String key, Bitmap bitmap) {
            // Empty keys and null or recycled bitmaps are dropped without any error.
            if (!TextUtils.isEmpty(key) && !isInvalid(bitmap)) {
                  synchronized (this) {
                        this.imageRequest.put(key, bitmap);
                  }
            }
      }

      public Bitmap get(int id) {
            Bitmap value = this.imageRequest.getById(id);
            if (isInvalid(value)) {
                  try {
                        value = decodeBitmap(AppGlobals.getContext().getResources(), id);
                        // For resource id 42 the entry is stored under "42"; a null decode is
                        // ignored by put, so the next call for that id decodes again.
                        this.put(String.valueOf(id), value);
                  } catch (OutOfMemoryError e) {
                        value = null;
                  }
            }

            return value;
      }
}
