/*
 * Models one transaction as a bar on a shared timeline, taking the range from the table model and
 * the timestamps from the transaction, and builds the label and value text from those times.
 * Missing timestamps are replaced by the model's bounds or by -1 markers, so the label can skip
 * phases that did not happen. Rows sort by start time.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.model.TransactionRecord;

public class ChartTimelineRow extends CellValue implements Comparable {
	private ChartTimelineTableModel model;
	
	private long totalTiming;
	
	public ChartTimelineRow(ChartTimelineTableModel model) {
		super();
		if (model == null) {
			throw new NullPointerException();
		}
		this.model = model;
	}
	
	/**
	 * A missing start falls back to model.minStart, and a missing end falls back to model.maxEnd
	 * with open set, which makes the label show an ellipsis. requestTimes holds the
	 * request-complete and response-begin times, or -1 when either is absent. totalTiming sums the
	 * handshake, header and body sizes of both directions.
	 */
	public final void setTransaction(TransactionRecord transaction) {
		this.minStart = this.model.minStart.getTime();
		this.maxEnd = this.model.maxEnd.getTime();
		this.start = (transaction.getStartTime() != null) ? transaction.getStartTime().getTime() : this.model.minStart.getTime();
		this.requestTimes = new long[] {
			(transaction.getRequestCompleteTime() != null) ? transaction.getRequestCompleteTime().getTime() : -1,
			(transaction.getResponseBeginTime() != null) ? transaction.getResponseBeginTime().getTime() : -1
		};
		if (transaction.getEndTime() != null) {
			this.end = transaction.getEndTime().getTime();
			this.open = false;
		}
		else {
			this.end = this.model.maxEnd.getTime();
			this.open = true;
		}
		this.totalTiming = transaction.getRequestHandshakeSize()
		+ transaction.getRequestHeaderSize()
		+ transaction.getRequestSize()
		+ transaction.getResponseHandshakeSize()
		+ transaction.getResponseHeaderSize()
		+ transaction.getResponseSize();
	}
	
	/**
	 * The range is shown relative to minStart, and each phase relative to its neighbours. With
	 * start 100, request complete 150, response begin 300 and end 400, the label reads Request 50,
	 * Latency 150, Response 100, Total 300.
	 */
	@Override
	public final String getLabel() {
		StringBuilder sb = new StringBuilder();
		this.model.formatter.appendDuration(sb, this.start - this.minStart);
		if (!this.open) {
			sb.append(" - ");
			this.model.formatter.appendDuration(sb, this.end - this.minStart);
		}
		else {
			sb.append(" - \u2026");
		}
		/* display request timing */
		sb.append("   ");
		if (this.requestTimes[0] != -1) {
			sb.append(" Request: ");
			this.model.formatter.appendDuration(sb, this.requestTimes[0] - this.start);
			if (this.requestTimes[1] != -1) {
				sb.append(" Latency: ");
				this.model.formatter.appendDuration(sb, this.requestTimes[1] - this.requestTimes[0]);
			}
		}
		// Response is shown whenever the response-begin time is known, even when the
		// request-complete time is not.
		if (this.requestTimes[1] != -1) {
			sb.append(" Response: ");
			this.model.formatter.appendDuration(sb, this.end - this.requestTimes[1]);
		}
		sb.append(" Total: ");
		this.model.formatter.appendDuration(sb, this.end - this.start);
		sb.append(" / ");
		sb.append(this.model.formatter.formatBytesCompact(this.totalTiming));
		return sb.toString();
	}
	
	@Override
	public final String getValueText() {
		return this.model.formatter.formatDuration(this.end - this.start);
	}

	/**
	 * Sorts in ascending order of start time; equal starts compare as 0.
	 */
	public int compareTo(Object other) {
		ChartTimelineRow row = (ChartTimelineRow) other;
		if (this.start > row.start) {
			return 1;
		}
		else if (this.start < row.start) {
			return -1;
		}
		return 0;
	}
}
