/*
 * Parses a Content-Range value such as bytes 0-499/1234 into its first byte position, inclusive
 * last byte position and complete length, of which only the first is exposed.
 */
package com.xk72.proxy.lib;

import java.text.ParseException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A {@code Content-Range} value of the form {@code bytes first-last/length}. */
@AllArgsConstructor(access=AccessLevel.PRIVATE)
public final class ContentRange
{
	@Getter private long firstBytePos;
	/* inclusive */
	private long lastBytePos;
	private long completeLength;

	public static ContentRange parse(String spec) throws ParseException
	{
		if (spec == null)
			throw new NullPointerException();

		int i;
		if ((i = spec.indexOf(' ')) == -1)
			throw new ParseException(spec, 0);
		else if (! "bytes".equals(spec.substring(0,i)))
			throw new ParseException(spec, 0);
		int j;
		if ((j = spec.indexOf('-', i+1)) == -1)
			throw new ParseException(spec, i+1);
		long firstBytePos;
		try {
			firstBytePos = Long.parseLong(spec.substring(i+1,j));
		}
		catch (NumberFormatException ignore) { throw new ParseException(spec, i+1); }
		int k;
		if ((k = spec.indexOf('/', j+1)) == -1)
			throw new ParseException(spec, j+1);
		long lastBytePos;
		try {
			lastBytePos = Long.parseLong(spec.substring(j+1,k));
		}
		catch (NumberFormatException ignore) { throw new ParseException(spec, j+1); }
		long completeLength;
		try {
			completeLength = Long.parseLong(spec.substring(k+1));
		}
		catch (NumberFormatException ignore) { throw new ParseException(spec, k+1); }
		return new ContentRange(firstBytePos, lastBytePos, completeLength);
	}
}
