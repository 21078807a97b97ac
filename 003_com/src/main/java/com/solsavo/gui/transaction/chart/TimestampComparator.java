/*
 * Orders ChartEntry objects by ascending start time; equal starts compare as 0, and any other
 * element type throws ClassCastException.
 */
package com.solsavo.gui.transaction.chart;

import java.util.Comparator;

final class TimestampComparator implements Comparator {
	
	TimestampComparator() {
		super();
	}
	
	public final int compare(Object obj1, Object obj2) {
		ChartEntry e1 = (ChartEntry) obj1;
		ChartEntry e2 = (ChartEntry) obj2;
		if (e1.start < e2.start) {
			return -1;
		}
		else if (e1.start > e2.start) {
			return 1;
		}
		return 0;
	}

}
