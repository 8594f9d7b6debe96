/*
 * Static factory for a byte-array LRU cache whose maxSize counts bytes.
 */
package image.loader.app.cache2;

import image.loader.ByteCache2;

/**
 * 字节数组缓存
 */
public class ByteCaches {
    public static ByteCache2 lru(int maxSize) {
        return new LruByteCache(maxSize, Integer.MAX_VALUE);
    }
}
