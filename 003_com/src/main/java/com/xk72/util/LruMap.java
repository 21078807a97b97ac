/*
 * Bounded LinkedHashMap: after each insertion the eldest entry is dropped once size exceeds
 * cacheLimit, so with accessOrder true the least recently accessed entry goes, e.g. with a limit
 * of 2 a third key evicts one. owner must not be null.
 */
package com.xk72.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

class LruMap extends LinkedHashMap {

    private static final long serialVersionUID = 1L;

    final int cacheLimit;

    final ResourceCache<?, ?> owner;

    LruMap(ResourceCache<?, ?> owner, int initialCapacity, float loadFactor, boolean accessOrder, int cacheLimit) {
        super(initialCapacity, loadFactor, accessOrder);
        this.cacheLimit = cacheLimit;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > cacheLimit;
    }
}
