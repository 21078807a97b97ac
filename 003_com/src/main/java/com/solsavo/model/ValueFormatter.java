/*
 * Shared KeyComparator that orders nodes by their earliest date. Nulls sort first, and two nulls,
 * or the same Date instance, compare as equal. Use INSTANCE.sort(list) to apply it.
 */
package com.solsavo.model;

import java.util.Date;

public final class ValueFormatter extends KeyComparator {
	public static final ValueFormatter INSTANCE = new ValueFormatter();

    @Override
    protected final int compareKeys(Object x, Object y) {
        Date d1 = (Date)x;
        Date d2 = (Date)y;

        if (d1 == d2) {
            return 0;
        } else if (d1 == null) {
            return -1;
        } else if (d2 == null) {
            return 1;
        }

        return d1.compareTo(d2);
    }

    @Override
    protected final Object keyOf(ModelNode2 node) {
        return node.getEarliestDate();
    }
}
