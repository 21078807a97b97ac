/*
 * Orders model nodes in ascending order of getTotalBytes, returning -1, 0 or 1 from direct
 * comparison without subtraction.
 */
package com.solsavo.model;

import java.util.Comparator;

final class TimeComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        // Null or non-ModelNode2 arguments throw.
        var n1 = (ModelNode2) o1;
        var n2 = (ModelNode2) o2;
        var t1 = n1.getTotalBytes();
        var t2 = n2.getTotalBytes();
        if (t1 < t2) {
            return -1;
        } else if (t1 == t2) {
            return 0;
        } else {
            return 1;
        }
    }

}
