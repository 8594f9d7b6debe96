/*
 * Decorates any BitmapCache by forwarding each get and put to the delegate and then reporting the
 * key and result to an optional CacheObserver.
 */
package image.loader.app.cache2;

import image.loader.BitmapCache;
import image.loader.app.CacheObserver;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * 观察模式
 */
public class ObservedImageCache implements BitmapCache {

    private final BitmapCache delegate;
    private final CacheObserver observer;

    public ObservedImageCache(BitmapCache cache) {
        // Without an observer, the wrapper adds nothing but forwarding.
        this(cache, null);
    }

    public ObservedImageCache(BitmapCache cache, CacheObserver observer) {
        this.delegate = cache;
        this.observer = observer;
    }

    @Nullable
    @Override
    public Bitmap get(String key) {
        Bitmap o = delegate.get(key);
        if (observer != null) {
            observer.onGet(key, o);
        }
        return o;
    }

    @Nullable
    @Override
    public boolean put(String key, Bitmap data) {
        boolean o = delegate.put(key, data);
        if (observer != null) {
            // The observer receives the delegate's boolean outcome rather than the bitmap, and
            // only after the store has finished.
            observer.onPut(key, o);
        }
        return o;
    }
}
