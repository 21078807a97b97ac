/*
 * Chart model that orders transactions by total time and keeps the largest total in maxDuration.
 * DurationCell reads maxDuration to scale each row's bar, so update() must run before cells are
 * built. view() guarantees this, and getValueAt creates cells lazily. There are no footer rows.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionTimings;

import java.util.Collections;

public class ChartDurationTableModel extends AbstractChartTableModel implements SizedTableModel {

	long maxDuration;
	private static final String[] columnNames = { "#", "Resource", "Duration" };
	private static final Class<?>[] columnClasses = { Integer.class, TransactionRecord.class, DurationCell.class };
	private DurationSorter transactionSorter = new DurationSorter();

	static long durationOf(final TransactionRecord transactionRecord) {
		return TransactionTimings.getTotalTime(transactionRecord, 0L);
	}

	public ChartDurationTableModel() {
		super(columnNames, columnClasses, 0);
	}

	@Override
	protected CellValue info(final TransactionRecord transactionRecord) {
		final DurationCell durationCell;
		(durationCell = new DurationCell(this)).setTransaction(transactionRecord);
		return durationCell;
	}

	@Override
	protected void update() {
		// The list is sorted with the sorter and then reversed, so rows end up in the opposite of
		// the sorter's order.
		this.transactionSorter.sort(this.transactions);
		Collections.reverse(this.transactions);
		final int size = this.transactions.size();
		// The maximum is reset on every update, so with an empty list it stays 0.
		this.maxDuration = 0L;
		for (int i = 0; i < size; ++i) {
			final long duration;
			if ((duration = durationOf(this.transactions.get(i))) > this.maxDuration) {
				this.maxDuration = duration;
			}
		}
	}

	@Override
	protected Object getFooterValueAt(final int n, final int n2) {
		return null;
	}

	@Override
	public Object referenceValue(final int n) {
		return null;
	}

	@Override
	public Integer preferredWidth(final int n) {
		return null;
	}

	/**
	 * Column 1 takes 0.2 of the spare width and column 2 takes 0.8; the number column does not
	 * grow.
	 */
	@Override
	public float growWeight(final int n) {
		if (n == 1) {
			return 0.2f;
		}
		if (n == 2) {
			return 0.8f;
		}
		return 0.0f;
	}
}
