package com.xk72.cache;

/**
 * A CacheStore whose entries stay until they are removed or evicted by the implementation.
 */
public interface Cache<K,V> extends CacheStore<K,V> {

}
