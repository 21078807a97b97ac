/*
 * Wraps a KeyComparator so that each node's key is computed once by keyOf and cached in a map
 * keyed by node; compare then delegates to compareKeys. The cache is never cleared, so for this
 * instance's lifetime a node keeps the key it had at its first comparison.
 */
package com.solsavo.model;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

final class CachedKeyComparator implements Comparator {

    private KeyComparator delegate;
    private Map keyCache;

    CachedKeyComparator(KeyComparator delegate) {
        Objects.requireNonNull(delegate);
        this.delegate = delegate;
        this.keyCache = new HashMap();
    }

    @Override
    public final int compare(Object o1, Object o2) {
        ModelNode2 node1 = (ModelNode2) o1;
        ModelNode2 node2 = (ModelNode2) o2;
        Object key1 = keyCache.computeIfAbsent(node1, (Function<ModelNode2, Object>) delegate::keyOf);
        Object key2 = keyCache.computeIfAbsent(node2, (Function<ModelNode2, Object>) delegate::keyOf);
        return delegate.compareKeys(key1, key2);
    }
}
