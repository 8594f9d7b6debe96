package com.nornenix.bookread;

/**
 * One entry of ResourceCache, made for the URL it is stored under.
 */
public class CacheEntry {
    final String url;

    public CacheEntry(String url) {
        this.url = url;
    }
}
