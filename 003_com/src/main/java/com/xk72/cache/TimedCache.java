package com.xk72.cache;

/**
 * An extension of CacheStore that also provides timeouts for every entry.
 */
public interface TimedCache<K, V> extends CacheStore<K, V> {

    /**
     * Specifying -1 means no expiry.
     * @param key to identify the cached value
     * @param value to wrap in expiring object and put in the map
     * @param ttlInMillis a time-to-live on the entry
     */
    void putWithTtl(K key, V value, long ttlInMillis);

    /**
     * @return default expiry time, if nothing else is specified explicitly
     */
    long getDefaultTtl();
}
