/*
 * Compares ModelNode2 values by getTotalResponseBytes(); ModelNodeComparators wraps it in
 * NullSafeComparator for RESPONSE_SIZE. For example, 2048 against 1024 bytes returns 1.
 */
package com.solsavo.model;

import java.util.Comparator;

final class ResponseSizeComparator implements Comparator {
    /**
     * Ascending by getTotalResponseBytes(); equal sizes compare as 0.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        ModelNode2 node1 = (ModelNode2) o1;
        ModelNode2 node2 = (ModelNode2) o2;
        long size1 = node1.getTotalResponseBytes();
        long size2 = node2.getTotalResponseBytes();
        if (size1 < size2)
            return -1;
        else if (size1 == size2)
            return 0;
        else
            return 1;
    }
}
