/*
 * Caps the bytes callers can take from the wrapped stream: read and skip add what they actually
 * got to a running count, clamp requests to what remains, and report -1 once nothing remains.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A wrapper class that places an upper limit on the bytes able to be read
 * from {@code in}. */
public final class LimitedInputStream extends FilterInputStream
{
	private final long limit;
	private long count;
	
	public LimitedInputStream(InputStream in, long limit)
	{
		super(in);
		this.limit = limit;
		this.count = 0;
	}
	
	public final int read() throws IOException
	{
		if (count >= limit)
			return -1;
		int x;
		if ((x = in.read()) != -1)
			count++;
		return x;
	}

	public final int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}
	
	public final int read(byte[] b, int off, int len) throws IOException
	{
		// With limit 10 and count 7, a request for 5 is cut to 3; at count 10 the remainder is 0
		// and -1 is returned without touching the wrapped stream.
		if (count+len >= limit)
			if ((len = (int) (limit-count)) <= 0)
				return -1;

		int size;
		if ((size = in.read(b, off, len)) > 0)
			count += size;
		return size;
	}

	public final long skip(long n) throws IOException
	{
		if (count+n >= limit)
			n = limit-count;
		long result = in.skip(n);
		count += result;
		return result;
	}
	
	public final int available() throws IOException
	{
		int n = in.available();
		if (count+n >= limit)
			n = (int) (limit-count);
		return n;
	}
}
