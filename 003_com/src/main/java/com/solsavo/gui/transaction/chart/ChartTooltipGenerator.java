/*
 * Builds tooltips for a time-period chart that list the series key, the period's start, end and
 * length, the bytes moved in that period and the rate, using the shared formatter and the number
 * format.
 */
package com.solsavo.gui.transaction.chart;

import java.text.NumberFormat;

import com.solsavo.lib.MutableFormatter;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.XYDataset;

final class ChartTooltipGenerator implements XYToolTipGenerator {
	private MutableFormatter formatter;
	private NumberFormat valueFormat;
	/**
	 * One builder is reused by every call and cleared at the start of each call.
	 */
	private StringBuilder buffer;
	
	ChartTooltipGenerator(MutableFormatter formatter, NumberFormat valueFormat) {
		this.formatter = formatter;
		this.valueFormat = valueFormat;
		this.buffer = new StringBuilder();
	}

	public final String generateToolTip(XYDataset ds, int series, int item) {
		this.buffer.setLength(0);
		// The dataset must be a TimePeriodValuesCollection; any other XYDataset throws
		// ClassCastException.
		TimePeriodValuesCollection coll = (TimePeriodValuesCollection) ds;
		TimePeriodValues sv = coll.getSeries(series);
		this.buffer.append(sv.getKey());
		this.buffer.append(':');
		this.buffer.append(' ');
		TimePeriod tp = sv.getTimePeriod(item);
		long start = tp.getStart().getTime();
		long end = tp.getEnd().getTime();
		double speed = sv.getValue(item).doubleValue();
		// The period end is treated as inclusive, so the length is end + 1 - start milliseconds
		// and the value is read as a rate per second. For example, a value of 2000 over 0 to 999
		// gives 2000 * 1000 / 1000 = 2000 bytes.
		long bytes = (long) (speed * (end + 1 - start) / 1000);
		this.formatter.appendDuration(this.buffer, start);
		this.buffer.append(" - ");
		this.formatter.appendDuration(this.buffer, end + 1);
		this.buffer.append(" (");
		this.formatter.appendDuration(this.buffer, end + 1 - start);
		this.buffer.append(")");
		this.buffer.append(" ");
		this.buffer.append(this.formatter.formatBytes(bytes));
		this.buffer.append(" (");
		this.buffer.append(this.valueFormat.format(speed));
		this.buffer.append(")");
		return this.buffer.toString();
	}

}
