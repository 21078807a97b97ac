package com.elnera;

import java.util.Date;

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

	public AMFDate(AMFDate source) {
		this(source.date, source.offset);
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
