package lib.media.image.core.loader.cache;

import lib.media.image.core.loader.KeyFactory;
import lib.media.image.core.loader.request.ImageRequest;
import lib.media.image.core.loader.request.util.KeyHasher;

import java.util.WeakHashMap;

/**
 * 默认缓存key 生成策略
 */

public class CacheKeyFactory {
    public static KeyFactory create() {
        return new KeyFactory() {

            //缓存已计算的key，避免重复计算
            private WeakHashMap<String, String> cache = new WeakHashMap();

            // Memoizes the hash of each input string. A WeakHashMap entry can be dropped once its
            // key string is no longer strongly held elsewhere. WeakHashMap is unsynchronized, so
            // concurrent callers share it under this factory's lock.
            private synchronized String cachedKey(String key) {
                String cacheKey = cache.get(key);
                if (cacheKey == null) {
                    cacheKey = KeyHasher.hash(key);
                    cache.put(key, cacheKey);
                }
                return cacheKey;
            }

            @Override
            public String getSizedKey(ImageRequest request) {
                //生成包含尺寸和缩放类型的key
                StringBuilder sb = new StringBuilder(request.getUri());
                // For example, the key "uri#width=100#height=80#scaletype=" followed by the scale
                // type gets hashed. Any change in width, height or scale type gives a different
                // key.
                sb.append("#width=").append(request.getWidth())
                        .append("#height=").append(request.getHeight())
                        .append("#scaletype=").append(request.getScaleType());
                return cachedKey(sb.toString());
            }

            @Override
            public String getKey(ImageRequest request) {
                // Built only from the URI, so every size of one image maps to this key.
                return cachedKey(request.getUri());
            }
        };
    }
}
