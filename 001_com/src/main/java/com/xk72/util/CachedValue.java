/*
 * Immutable holder that pairs a cached value with its key, a timestamp and an expiry time, all
 * read through generated getters.
 */
package com.xk72.util;

import lombok.Getter;

@Getter
final class CachedValue<T>
{
	private final T value;
	private final String key;
	private final long timestamp;
	private final long expires;

    CachedValue(T value, String key, long timestamp, long expires)
    {
		this.value = value;
		this.key = key;
		this.timestamp = timestamp;
		this.expires = expires;
	}
}
