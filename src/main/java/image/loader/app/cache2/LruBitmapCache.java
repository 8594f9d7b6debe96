/*
 * Holds bitmaps in an android.util.LruCache keyed by string. Each entry is weighed in bytes
 * through bitmapSize, so maxSize acts as a byte budget and the least recently used bitmaps are
 * evicted once it is exceeded.
 */
package image.loader.app.cache2;

import image.loader.BitmapCache;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import androidx.annotation.Nullable;

public class LruBitmapCache implements BitmapCache {

    private int maxSize;
    private int count;
    private int limit;
    private LruCache<String, Bitmap> cache;

    public LruBitmapCache(int maxSize, int limit) {
        this.maxSize = maxSize;
        this.limit = limit;

        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(bitmap);
            }
        };
    }

    //仅作简单实现
    public static int bitmapSize(Bitmap bitmap) {
        if (bitmap == null) return 0;
        //计算bitmap大小
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 this counts the whole allocation, which can exceed the pixel data when a
            // bitmap reuses a larger buffer.
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        // Oldest fallback is row stride times height, e.g. a 100x50 ARGB_8888 bitmap gives 400 x
        // 50 = 20000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Nullable
    @Override
    public boolean put(String key, Bitmap data) {
        //判断数据有效性
        if (key == null || data == null) return false;
        //执行缓存操作
        cache.put(key, data);
        return true;
    }

    @Nullable
    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }
}
