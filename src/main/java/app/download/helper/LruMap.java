/*
 * A size-bounded LinkedHashMap whose removeEldestEntry evicts after an insert once the size
 * exceeds maxSize. Access order is the default, so reads refresh entries.
 */
package app.download.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K, T> extends LinkedHashMap<K,T> {

    private int maxSize;

    public LruMap() {
        this(0x4, 0x4);
    }

    public void setMaxSize(int size) {
        this.maxSize = size;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
        // With maxSize 4, a fifth put evicts the eldest entry. With maxSize 0 the map stays empty.
        return size() > maxSize;
    }

    public LruMap(int capacity, int maxSize) {
        this(capacity, maxSize, true);
    }

    public LruMap(int capacity, int maxSize, boolean lru) {
        super(capacity, 0.75f, lru);
        setMaxSize(maxSize);
    }
}
