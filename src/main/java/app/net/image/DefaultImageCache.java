/*
 * An in-memory ImageLoader.ImageCache that stores each image as a (Bitmap, raw bytes) pair in a
 * BitmapLruCache, capped at one sixteenth of the VM's maximum heap and measured in bytes. Reads
 * never throw: any failure is logged through tryShowAsDropDown.logError and becomes an empty
 * result. Failed writes are logged and dropped.
 */
package app.net.image;

import app.net.core.tryShowAsDropDown;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.widget.ImageView;

public class DefaultImageCache implements ImageLoader.ImageCache {
    protected LruCache<String, Pair<Bitmap, byte[]>> cache;

    public DefaultImageCache() {
        // Max VM memory in bytes, as an int since LruCache takes an int
        // in its constructor.
        final int maxMemory = Long.valueOf(Runtime.getRuntime().maxMemory()).intValue();

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 16;
        cache = new BitmapLruCache(this,cacheSize);
    }

    @Override
    public byte[] getBytes(String key) {
        // A miss, an entry stored with null bytes, or an error each yields a zero-length array
        // rather than null.
        byte[] value;
        try {
            Pair<Bitmap, byte[]> cacheValue  = cache.get(key);
            byte[] data = null;
            if(cacheValue!=null){
                data =  cacheValue.second;
            }
            value = data;
            if (value == null){
                value = new byte[0];
            }
        }catch (Throwable throwable) {
            tryShowAsDropDown.logError(throwable, "DefaultImageCache get bitmap error");
            value = new byte[0];
        }

        return value;
    }

    @Override
    public Bitmap getBitmap(String key) {
        // Unlike getBytes, a miss or an error yields null here.
        Bitmap value;
        try {
            Pair<Bitmap, byte[]> cacheValue  = cache.get(key);
            Bitmap bitmap = null;
            if(cacheValue!=null){
                bitmap =  cacheValue.first;
            }
            value = bitmap;
        }catch (Throwable throwable) {
            tryShowAsDropDown.logError(throwable, "DefaultImageCache get bitmap error");
            value = null;
        }

        return value;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap, byte[] data) {
        // Entries are skipped when the key is empty or null or the bitmap is null; a null byte
        // array is still stored and weighs 0.
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            try {
                cache.put(key, new Pair<Bitmap, byte[]>(bitmap, data));
            } catch (Throwable throwable) {
                tryShowAsDropDown.logError(throwable, "DefaultImageCache put bitmap error");
            }
        }
    }

    @Override
    public String getKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return null;
    }


}
