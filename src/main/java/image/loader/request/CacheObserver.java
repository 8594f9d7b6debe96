/*
 * Listener contract that receives the key and value on a put and on a remove.
 */
package image.loader.request;

public interface CacheObserver<K, V> {
  void onPut(K k, V v);

  void onRemove(K k, V v);
}
