/*
 * Table cell for ChartDurationTableModel that holds one transaction's total time, scaled against
 * the model's largest duration, and sorts by that value.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

import java.util.Objects;

public class DurationCell extends CellValue implements Comparable {
	private ChartDurationTableModel model;

	public DurationCell(final ChartDurationTableModel model) {
		super();
		Objects.requireNonNull(model);
		this.model = model;
	}

	public final void setTransaction(final TransactionRecord transactionRecord) {
		// The bar starts at 0, its length is the total time, and maximum is copied from the
		// model's maxDuration. It reflects the value at the time setTransaction is called.
		this.start = 0L;
		this.value = ChartDurationTableModel.durationOf(transactionRecord);
		this.secondary = 0L;
		this.maximum = this.model.maxDuration;
		this.inProgress = (transactionRecord.getEndTime() == null);
	}

	@Override
	public final String getTooltip() {
		final StringBuilder sb;
		(sb = new StringBuilder()).append("Duration ");
		sb.append(this.model.formatter.formatDuration(this.value));
		return sb.toString();
	}

	@Override
	public final String getText() {
		return this.model.formatter.formatDuration(this.value);
	}

	@Override
	public int compareTo(final Object o) {
		// Comparing with anything other than a DurationCell throws ClassCastException.
		final DurationCell durationCell = (DurationCell) o;
		if (this.value > durationCell.value) {
			return 1;
		}
		if (this.value < durationCell.value) {
			return -1;
		}
		return 0;
	}
}
