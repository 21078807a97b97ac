package com.solsavo.lib;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Formats the sizes, durations, dates and counts that the views and exports show. Instances hold
 * java.text formats, which are not thread-safe, so each thread uses its own.
 */
public abstract class AbstractFormatter {
	private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB"};
	private static final String[] COMPACT_UNITS = {"B", "K", "M", "G", "T"};

	private final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	private final NumberFormat groupedFormat = NumberFormat.getIntegerInstance();
	private final NumberFormat decimalFormat = NumberFormat.getNumberInstance();
	private final NumberFormat percentFormat = NumberFormat.getPercentInstance();

	protected AbstractFormatter() {
		decimalFormat.setMaximumFractionDigits(2);
		percentFormat.setMaximumFractionDigits(1);
	}

	public String formatDateTime(final Date date) {
		return date == null ? "" : dateTimeFormat.format(date);
	}

	public String formatTime(final Date date) {
		return date == null ? "" : timeFormat.format(date);
	}

	/**
	 * Milliseconds as "850 ms", "1.25 s" or "2 m 5 s".
	 */
	public String formatDuration(final long millis) {
		final StringBuilder sb = new StringBuilder();
		appendDuration(sb, millis);
		return sb.toString();
	}

	public void appendDuration(final StringBuilder sb, final long millis) {
		if (Math.abs(millis) < 1000) {
			sb.append(millis).append(" ms");
		} else if (Math.abs(millis) < 60000) {
			sb.append(decimalFormat.format(millis / 1000.0)).append(" s");
		} else {
			final long seconds = millis / 1000;
			sb.append(seconds / 60).append(" m ").append(Math.abs(seconds % 60)).append(" s");
		}
	}

	/**
	 * A count with grouping separators, such as "12,345".
	 */
	public String formatGrouped(final long value) {
		return groupedFormat.format(value);
	}

	public String formatPercent(final double fraction) {
		return percentFormat.format(fraction);
	}

	/**
	 * The share that compression saved: the encoded size against the decoded length.
	 */
	public String formatCompression(final long encodedSize, final long decodedSize) {
		if (decodedSize <= 0) {
			return "-";
		}
		return formatPercent(1.0 - (double) encodedSize / decodedSize);
	}

	/**
	 * A size in the largest unit that keeps the value at least 1, such as "1.5 KB".
	 */
	public String formatBytes(final long bytes) {
		return scaled(bytes, UNITS, " ");
	}

	/**
	 * The scaled size followed by the exact byte count, such as "1.5 KB (1,536 bytes)".
	 */
	public String formatBytesDetailed(final long bytes) {
		if (Math.abs(bytes) < 1024) {
			return formatBytes(bytes);
		}
		return formatBytes(bytes) + " (" + formatGrouped(bytes) + " bytes)";
	}

	/**
	 * A short size for narrow places, such as "1.5K".
	 */
	public String formatBytesCompact(final long bytes) {
		return scaled(bytes, COMPACT_UNITS, "");
	}

	private String scaled(final long bytes, final String[] units, final String separator) {
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return (unit == 0 ? groupedFormat.format(bytes) : decimalFormat.format(value)) + separator + units[unit];
	}
}
