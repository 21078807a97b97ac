/*
 * Casts both arguments to DatedItem and delegates to TransactionDateComparison.compareDates; any
 * other type throws ClassCastException.
 */
package com.solsavo.model;

import java.util.Comparator;

public final class TimestampComparator implements Comparator {
	@Override
    public final int compare(Object x, Object y) {
        DatedItem e1 = (DatedItem)x;
        DatedItem e2 = (DatedItem)y;

        return TransactionDateComparison.compareDates(e1, e2);
    }
}
