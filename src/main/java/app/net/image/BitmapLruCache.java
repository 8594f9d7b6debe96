/*
 * An in-memory LRU cache of (Bitmap, raw bytes) pairs whose size is counted in bytes, so eviction
 * follows memory use; sizeOf hands each entry to measure.
 */
package app.net.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.Pair;

class BitmapLruCache extends LruCache<String, Pair<Bitmap, byte[]>> {
    final DefaultImageCache imageCache;

    BitmapLruCache(DefaultImageCache imageCache, int maxSize) {
        super(maxSize);
        this.imageCache = imageCache;
    }

    /**
     * Weight is the byte array length plus rowBytes times height, e.g. 5000 bytes with a
     * 100-pixel-high bitmap of 400 row bytes gives 45000; a null half counts as 0.
     */
    protected int measure(String key, Pair<Bitmap, byte[]> value) {
        Bitmap bitmap = value.first;
        byte[] data =  value.second;
        int size = 0;
        if(data!=null) {
            size = data.length;
        }
        if(bitmap != null) {
            return size + bitmap.getRowBytes() * bitmap.getHeight();
        }
        return size;
    }

    @Override
    protected int sizeOf(String key, Pair<Bitmap, byte[]> value) {
        return measure(key,value);
    }
}
