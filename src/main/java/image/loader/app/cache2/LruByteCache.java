/*
 * Holds byte arrays in an android.util.LruCache keyed by string, where each entry weighs its array
 * length, so maxSize caps total bytes.
 */
package image.loader.app.cache2;

import image.loader.ByteCache2;

import android.util.LruCache;

import androidx.annotation.Nullable;

public class LruByteCache implements ByteCache2 {
    private int maxSize;
    private int count;
    private int limit;
    private LruCache<String, byte[]> cache;

    public LruByteCache(int maxSize, int limit) {
        this.maxSize = maxSize;
        this.limit = limit;

        cache = new LruCache<String, byte[]>(maxSize) {
            @Override
            protected int sizeOf(String key, byte[] bytes) {
                // No null check is needed here because put rejects null arrays before they reach
                // LruCache.
                return bytes.length;
            }
        };
    }

    @Nullable
    @Override
    public boolean put(String key, byte[] data) {
        //判断数据有效性
        if (key == null || data == null) return false;
        //执行缓存操作
        cache.put(key, data);
        // True only means the array was handed over, since LruCache trims away one longer than
        // maxSize at once.
        return true;
    }

    @Nullable
    @Override
    public byte[] get(String key) {
        return cache.get(key);
    }
}
