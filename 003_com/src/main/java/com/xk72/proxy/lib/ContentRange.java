package com.xk72.proxy.lib;

import java.text.ParseException;

import lombok.Getter;

public final class ContentRange {

	@Getter private long start;
	@Getter private long end;
	@Getter private long length;

	private ContentRange(long start, long end, long length) {
		this.start = start;
		this.end = end;
		this.length = length;
	}

	/**
	 * Parse a Content-Range header of the format <tt>bytes
	 * &quot;start-end/length&quot;</tt>.
	 *
	 * @throws java.text.ParseException
	 *             If the header does not subscribe to the format.
	 *
	 * @return The ContentRange
	 */
	public static ContentRange parse(String header) throws ParseException {
		// Null throws NullPointerException rather than ParseException.
		if (header == null)
			throw new NullPointerException();

		// Content-Range: <range-unit> <range-resp>
		// find range-unit
		int i = header.indexOf(' ');
		if (i == -1)
			throw new ParseException(header, 0);

		// range-unit should be "bytes"
		if (!"bytes".equals(header.substring(0, i)))
			throw new ParseException(header, 0);

		// find start
		int j = header.indexOf('-', i + 1);
		if (j == -1)
			throw new ParseException(header, i + 1);
		long start = -1;
		try {
			// No whitespace is tolerated around numbers, and start <= end is not checked. "bytes
			// 0-499/1234" gives 0, 499, 1234. A "*" length throws. Each ParseException offset
			// points at the failing field.
			start = Long.parseLong(header.substring(i + 1, j));
		} catch (NumberFormatException ex) {
			throw new ParseException(header, i + 1);
		}

		// find end
		i = header.indexOf('/', j + 1);
		if (i == -1)
			throw new ParseException(header, j + 1);
		long end = -1;
		try {
			end = Long.parseLong(header.substring(j + 1, i));
		} catch (NumberFormatException ex) {
			throw new ParseException(header, j + 1);
		}

		// find length
		long length = -1;
		try {
			length = Long.parseLong(header.substring(i + 1));
		} catch (NumberFormatException ex) {
			throw new ParseException(header, i + 1);
		}

		return new ContentRange(start, end, length);
	}
}
