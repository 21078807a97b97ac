/*
 * Orders transaction records by the duration that ChartDurationTableModel computes, shortest
 * first. Both arguments must be TransactionRecord instances, or the cast throws
 * ClassCastException.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

import java.util.Comparator;

final class DurationComparator implements Comparator {
	
	@Override
	public final int compare(final Object o1, final Object o2) {
		final TransactionRecord t1 = ((TransactionRecord) o1);
		final TransactionRecord t2 = ((TransactionRecord) o2);
 
		long d1 = ChartDurationTableModel.getDuration(t1);
		long d2 = ChartDurationTableModel.getDuration(t2);
		
		// The longs are compared directly rather than subtracted, so large durations cannot
		// overflow the int result.
		if (d1 < d2) {
			return -1;
		} else if (d1 > d2) {
			return 1;
		} else {
			return 0;
		}
	}
}
