/*
 * Static factories that return BitmapCache instances wrapped in ObservedImageCache.
 */
package image.loader.app.cache2;

import image.loader.BitmapCache;

/**
 * 图片缓存
 */
public class BitmapCaches {
    public static BitmapCache lru(int maxSize) {
        LruBitmapCache a = new LruBitmapCache(maxSize, Integer.MAX_VALUE);
        // Built with no observer, so the wrapper only forwards calls.
        return new ObservedImageCache(a);
    }

    /**
     * 被观察的图片缓存
     */
    public static BitmapCache observed(BitmapCache cache) {
        return new ObservedImageCache(cache);
    }
}
