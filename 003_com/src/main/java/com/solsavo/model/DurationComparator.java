/*
 * Orders ModelNode2 values ascending by getTotalCount(), returning -1, 0 or 1. For example, counts
 * 3 and 7 give -1, and 7 and 7 give 0.
 */
package com.solsavo.model;

import java.util.Comparator;

final class DurationComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        ModelNode2 node1 = (ModelNode2) o1;
        ModelNode2 node2 = (ModelNode2) o2;
        long duration1 = node1.getTotalCount();
        long duration2 = node2.getTotalCount();
        if (duration1 < duration2)
            return -1;
        else if (duration1 == duration2)
            return 0;
        else
            return 1;
    }
}
