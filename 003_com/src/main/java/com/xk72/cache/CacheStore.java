/*
 * Minimal key-value contract: lookup, removal, insertion and key enumeration.
 */
package com.xk72.cache;

import java.util.Set;

public interface CacheStore<K,V> {
    V get(Object key);

    V remove(Object key);

    void put(K key, V value);

    Set<K> keys();
}
