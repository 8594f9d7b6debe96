/*
 * Two public flags that switch memory and disk caching; defaults() turns both on, and the fields
 * can be changed directly.
 */
package image.loader.request;

public class CacheConfig {
  public boolean memoryCache;
  public boolean diskCache;

  public static CacheConfig defaults() {
    return new CacheConfig(true, true);
  }

  public CacheConfig(boolean memoryCache, boolean diskCache) {
    this.memoryCache = memoryCache;
    this.diskCache = diskCache;
  }
}
