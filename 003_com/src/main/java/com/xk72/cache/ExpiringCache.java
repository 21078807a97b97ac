package com.xk72.cache;

import java.util.Set;

/**
 * A cache whose entries expire after a time-to-live.
 * <p>Reads and writes periodically start a background thread that purges expired entries.
 */
public final class ExpiringCache<K, V> implements TimedCache<K, V> {

    private CacheStore<K, ExpiringValue<V>> store;
    /**
     * Never reassigned, so the default is always -1. The maintenance interval is therefore the
     * 60-second minimum.
     */
    private long defaultTtl = -1;
    private CacheMaintenance<K, V> maintenance;

    public ExpiringCache(CacheStore<K, ExpiringValue<V>> store) {
        this.store = store;
        this.maintenance = new CacheMaintenance<>(this);
    }

    /**
     * Puts the value with the default time-to-live, which is -1 (no automatic expiry).
     */
    @Override
    public final void put(K key, V value) {
        // putWithTtl already calls runIfDue. This second call is only a time check, because a
        // first call that was due has already rescheduled.
        putWithTtl(key, value, defaultTtl);
        maintenance.runIfDue();
    }

    @Override
    public final void putWithTtl(K key, V value, long ttl) {
        store.put(key, new ExpiringValue<>(value, ttl));
        maintenance.runIfDue();
    }

    @Override
    public final V get(Object key) {
        final Object obj;
        maintenance.runIfDue();
        if ((obj = store.get(key)) != null) {
            final V val;
            // A null value looks the same as an expired one, so it is removed and null is
            // returned.
            if ((val = ((ExpiringValue<V>) obj).getValue()) != null) {
                return val;
            } else {
                // remove because we realised it was out of date
                remove(key);
                return null;
            }
        }
        return null;
    }

    @Override
    public final V remove(Object key) {
        final ExpiringValue<V> obj;
        if ((obj = store.remove(key)) != null) {
            // Returns null for an expired entry, although the entry is still removed.
            return obj.getValue();
        }
        return null;
    }

    @Override
    public final long getDefaultTtl() {
        return defaultTtl;
    }

    @Override
    public final Set<K> keys() {
        // May include expired entries that have not been purged yet.
        return store.keys();
    }
}
