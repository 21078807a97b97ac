/*
 * Implements every TimedCache operation by executing throw null, which raises a
 * NullPointerException, so any call on this class fails at once and nothing is ever stored or
 * returned.
 */
package com.xk72.cache;

import java.util.Set;

/**
 * A TimedCache whose operations all throw a NullPointerException.
 */
public final class StubCache<K, V> implements TimedCache<K, V> {

    @Override
    public final void put(K key, V value) {
        throw null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putWithTtl(K key, V value, long ttl) {
        // Builds an ExpiringValue from the arguments and discards it before throwing, so no state
        // is kept.
        new ExpiringValue<V>(value, ttl);
        throw null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final V get(Object key) {
        throw null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final V remove(Object key) {
        throw null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getDefaultTtl() {
        throw null;
    }

    @Override
    public final Set<K> keys() {
        throw null;
    }
}
