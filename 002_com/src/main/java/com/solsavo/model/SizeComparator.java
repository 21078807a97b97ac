/*
 * Orders model nodes by request count, ascending. It compares the longs directly instead of
 * subtracting them, so large counts cannot overflow the result.
 */
package com.solsavo.model;

import java.util.Comparator;

final class SizeComparator
        implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        ModelNode2 n1 = (ModelNode2) a;
        ModelNode2 n2 = (ModelNode2) b;
        long size1 = n1.getRequestCount();
        long size2 = n2.getRequestCount();
        if (size1 < size2) {
            return -1;
        }
        else if (size1 == size2) {
            return 0;
        }
        return 1;
    }
}
