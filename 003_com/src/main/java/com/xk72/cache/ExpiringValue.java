package com.xk72.cache;

/**
 * Holds a value until its expiry time; a time-to-live of -1 means it never expires.
 */
public final class ExpiringValue<V> {

    private V value;
    private long expiresAt;

    public ExpiringValue(V value, long ttlMillis) {
        this.value = value;
        // -1 maps to Long.MAX_VALUE, so the check in getValue always passes.
        if (ttlMillis == -1) {
            expiresAt = Long.MAX_VALUE;
        } else {
            this.expiresAt = System.currentTimeMillis() + ttlMillis;
        }
    }

    public final V getValue() {
        // The comparison is strict, so a TTL of 0 expires at once.
        if (expiresAt > System.currentTimeMillis()) {
            return value;
        } else {
            return null;
        }
    }
}
