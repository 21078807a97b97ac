/*
 * Models one row of a size chart as a bar from zero to the transaction's total request bytes, with
 * the range taken from the table model's maxSize, and sorts rows by that size.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

public class ChartSizeRow extends CellValue implements Comparable {
	private ChartSizeTableModel model;
	
	public ChartSizeRow(ChartSizeTableModel model) {
		super();
		if (model == null) {
			throw new NullPointerException();
		}
		this.model = model;
	}
	
	/**
	 * The bar always starts at zero, and minStart and maxEnd give every row of one model the same
	 * range of 0 to maxSize; open marks a transaction that has no end time yet.
	 */
	public final void setTransaction(TransactionRecord transaction) {
		this.start = 0;
		this.end = transaction.getTotalRequestBytes();
		this.minStart = 0;
		this.maxEnd = model.maxSize;
		this.open = (transaction.getEndTime() == null);
	}
	
	@Override
	public final String getLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append("Size ");
		sb.append(model.formatter.formatBytesDetailed(end));
		return sb.toString();
	}
	
	@Override
	public final String getValueText() {
		return this.model.formatter.formatBytesCompact(this.end);
	}

	/**
	 * Sorts in ascending order of end, which is the request byte count; an argument that is not a
	 * ChartSizeRow throws ClassCastException.
	 */
	public int compareTo(Object other) {
		ChartSizeRow row = (ChartSizeRow) other;
		if (this.end > row.end) {
			return 1;
		}
		else if (this.end < row.end) {
			return -1;
		}
		return 0;
	}
}
