/*
 * Lazily created singleton mapping URLs to CacheEntry objects; an entry is made on first lookup,
 * so each URL keeps returning the same entry.
 */
package com.nornenix.bookread;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResourceCache {

  private static ResourceCache instance = null;
  private Map<String, CacheEntry> entries = Collections.synchronizedMap(new HashMap<String, CacheEntry>());

  public static synchronized ResourceCache getInstance() {
    synchronized (ResourceCache.class) {
      if (instance == null) {
        instance = new ResourceCache();
      }
      return instance;
    }
  }

  private ResourceCache() {
  }

  /**
   * Synchronized so the check and put run as one step and one URL never gets two entries.
   */
  public synchronized CacheEntry getEntry(String url) {
    CacheEntry entry = entries.get(url);
    if (entry == null) {
      entry = new CacheEntry(url);
      entries.put(url, entry);
    }
    return entry;
  }

}
