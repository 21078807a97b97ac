/*
 * Base for ordering model nodes by a derived key. Subclasses supply keyOf and compareKeys. sort
 * and the Supplier get both wrap this object in a new CachedKeyComparator on every call, so each
 * sort gets its own comparator.
 */
package com.solsavo.model;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public abstract class KeyComparator<N extends ModelNode2,V> implements Supplier {
	private final CachedKeyComparator createComparator() {    	
    	return new CachedKeyComparator(this);    	
    }

    public final void sort(List<N> nodes) {
    	Collections.sort(nodes, createComparator());
    }

    protected abstract V keyOf(N node);
    protected abstract int compareKeys(V x, V y);
	@Override
	public Object get() {
		return createComparator();
	}
}
