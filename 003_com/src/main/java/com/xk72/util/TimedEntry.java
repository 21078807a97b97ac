/*
 * Immutable record of a value with its key, a timestamp and an expiry; Lombok's @Getter generates
 * a getter for each field.
 */
package com.xk72.util;

import lombok.Getter;

@Getter
final class TimedEntry<T> {

    private final T value;

    private final String key;

    private final long timestamp;

    private final long expiry;

    TimedEntry(T value, String key, long timestamp, long expiry) {
        this.value = value;
        this.key = key;
        this.timestamp = timestamp;
        this.expiry = expiry;
    }
}
