package com.elnera;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date with the time zone offset it was written with, in milliseconds ahead of UTC.
 */
public class AMFDate implements AMFReferable {
	private final Date date;
	private final int offset;

	public AMFDate(Date date, int offset) {
		this.date = date;
		this.offset = offset;
	}

	/**
	 * The date with the offset of this machine's time zone at that date.
	 */
	public AMFDate(Date date) {
		this(date, TimeZone.getDefault().getOffset(date.getTime()));
	}

	public AMFDate(AMFDate source) {
		this(source.date, source.offset);
	}

	/**
	 * Reads a date in the form toString writes, such as "Tue Mar 04 10:15:00 GMT 2025".
	 */
	public static AMFDate valueOf(String text) throws ParseException {
		return new AMFDate(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text));
	}

	public Date getDate() {
		return date;
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public String getType() {
		return "Date";
	}

	@Override
	public String toString() {
		return String.valueOf(date);
	}
}
