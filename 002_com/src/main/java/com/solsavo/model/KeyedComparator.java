/*
 * Comparator that delegates to a node sorter and computes each node's sort key once, so the
 * repeated comparisons of one sort reuse cached keys.
 */
package com.solsavo.model;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

final class KeyedComparator implements Comparator {

    private NodeSorter sorter;

    /**
     * Keyed by node instance and never cleared; NodeSorter builds a new comparator for each sort,
     * which bounds its lifetime.
     */
    private Map keyCache;

    KeyedComparator(NodeSorter sorter) {
        Objects.requireNonNull(sorter);
        this.sorter = sorter;
        this.keyCache = new HashMap();
    }

    @Override
    public final int compare(Object n1, Object n2) {
        return this.sorter.compareKeys(
                this.keyCache.computeIfAbsent((ModelNode2) n1, (Function<ModelNode2, Object>) sorter::computeKey),
                this.keyCache.computeIfAbsent((ModelNode2) n2, (Function<ModelNode2, Object>) sorter::computeKey));
    }
}
