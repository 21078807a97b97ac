/*
 * Orders model nodes in ascending order of total response bytes, using explicit comparisons that
 * return -1, 0 or 1.
 */
package com.solsavo.model;

import java.util.Comparator;

final class SizeComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        // Non-ModelNode2 arguments throw ClassCastException, and null arguments throw
        // NullPointerException.
        var n1 = (ModelNode2) o1;
        var n2 = (ModelNode2) o2;
        var s1 = n1.getTotalResponseBytes();
        var s2 = n2.getTotalResponseBytes();
        if (s1 < s2) {
            return -1;
        } else if (s1 == s2) {
            return 0;
        } else {
            return 1;
        }
    }

}
