/*
 * Base for sorters that order nodes by a computed key. Each sort or get call builds a fresh
 * caching comparator, so a key is computed once per node per sort.
 */
package com.solsavo.model;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public abstract class NodeSorter<N extends ModelNode2, V> implements Supplier {

    private KeyedComparator createComparator() {
        return new KeyedComparator(this);
    }

    public final void sort(List<N> nodes) {
        Collections.sort(nodes, createComparator());
    }

    protected abstract V computeKey(N node);

    protected abstract int compareKeys(V k1, V v2);

    @Override
    public Object get() {
        return createComparator();
    }

}
