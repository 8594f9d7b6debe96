/*
 * Key-value store contract: put reports a boolean result and get looks up by key.
 */
package image.loader.request;

public interface Cache<K, V> {
  boolean put(K key, V val);

  V get(K key);
}
