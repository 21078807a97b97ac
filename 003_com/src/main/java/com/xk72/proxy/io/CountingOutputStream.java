/*
 * Forwards every write to the wrapped stream, adds the bytes written to a running total exposed
 * through the generated getter, and records the wall-clock time of the first write.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.Getter;

public final class CountingOutputStream extends FilterOutputStream {

	@Getter
	private long count;

	/**
	 * Stays zero until the first write through any overload, then holds that millisecond timestamp
	 * for good.
	 */
	private long firstWriteTime;

	public CountingOutputStream(OutputStream output) {
		super(output);
	}

	@Override
	public final void write(byte[] val, int offset, int len) throws IOException
	{
		out.write(val, offset, len);
		count += len;
		if (firstWriteTime == 0)
		{
			firstWriteTime = System.currentTimeMillis();
		}
	}

	@Override
	public final void write(byte[] val) throws IOException
	{
		out.write(val);
		count += val.length;
		if (firstWriteTime == 0)
		{
			firstWriteTime = System.currentTimeMillis();
		}
	}

	@Override
	public final void write(int val) throws IOException
	{
		out.write(val);
		count += 1;
		if (firstWriteTime == 0)
		{
			firstWriteTime = System.currentTimeMillis();
		}
	}

}
