package com.solsavo.gui.transaction.chart;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import java.util.Comparator;

/**
 * Orders exchanges by response size, smallest first. Both arguments are cast to TransactionRecord.
 */
final class MetricComparator implements Comparator {
	
	@Override
	public final int compare(final Object o1, final Object o2) {
		final ModelNode2 t1 = ((TransactionRecord) o1);
		final ModelNode2 t2 = ((TransactionRecord) o2);
 
		long s1 = t1.getResponseSize();
		long s2 = t2.getResponseSize();
		
		// Compares rather than subtracts, so large sizes cannot overflow the int result.
		if (s1 < s2) {
			return -1;
		} else if (s1 > s2) {
			return 1;
		} else {
			return 0;
		}
	}
}
