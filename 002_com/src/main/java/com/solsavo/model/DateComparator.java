/*
 * Orders model nodes by their latest date, oldest first, and places nodes that have no date before
 * every dated node.
 */
package com.solsavo.model;

import java.util.Comparator;
import java.util.Date;

final class DateComparator
        implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        ModelNode2 n1 = (ModelNode2) a;
        ModelNode2 n2 = (ModelNode2) b;
        Date d1 = n1.getLatestDate();
        Date d2 = n2.getLatestDate();
        // This identity check also covers the case where both dates are null, which returns 0.
        if (d1 == d2) {
            return 0;
        }
        if (d1 == null) {
            return -1;
        }
        if (d2 == null) {
            return 1;
        }
        return d1.compareTo(d2);
    }
}
