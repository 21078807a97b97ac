/*
 * Holds a label, an index and a start time for one chart row; TimestampComparator orders these
 * entries by start.
 */
package com.solsavo.gui.transaction.chart;

final class ChartEntry {
	
	public String label;
	
	public int index;
	
	public long start;
	
	ChartEntry(ChartTypeTableModel model, String label) {
		if (model == null) {
			throw new NullPointerException();
		}
		this.label = label;
	}

}
