/*
 * Wraps a node comparator and calls it with the two arguments swapped. Sorting with it gives the
 * reverse of the wrapped comparator's order.
 */
package com.solsavo.model;

import java.util.Comparator;

final class NullSafeComparator implements Comparator {
    private Comparator<ModelNode2> c;

    NullSafeComparator(Comparator<ModelNode2> c) {
        this.c = c;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        ModelNode2 n1 = (ModelNode2)o1;
        ModelNode2 n2 = (ModelNode2)o2;

        return this.c.compare(n2, n1);
    }
}
