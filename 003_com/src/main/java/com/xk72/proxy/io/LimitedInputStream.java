/*
 * Wraps a stream so that at most limit bytes can be read or skipped through it. Once the count
 * reaches the limit it reports end of stream, and read, skip and available each clip their request
 * to the bytes remaining.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {

	private final long limit;
	private long count;

	public LimitedInputStream(InputStream stream, long maxLength) {
		super(stream);

		limit = maxLength;
		count = 0;
	}

	@Override
	public final int read() throws IOException {
		int result;

		if (count < limit) {
			if ((result = in.read()) != -1) {
				count++;
				return result;
			}

			return -1;
		}

		return -1;
	}

	@Override
	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		// A request that would reach or pass the limit is trimmed to what remains. For example,
		// with limit 100, count 90 and len 50, len becomes 10; once count is 100, the call returns
		// -1 without touching the wrapped stream.
		if (count + len >= limit) {
			len = (int) (limit - count);

			if (len <= 0) {
				return -1;
			}
		}

		int result = in.read(b, off, len);

		if (result > 0) {
			count += result;
		}

		return result;
	}

	@Override
	public final long skip(long n) throws IOException {
		if (count + n >= limit) {
			n = limit - count;
		}

		long result = in.skip(n);
		count += result;

		return result;
	}

	@Override
	public final int available() throws IOException {
		int result = in.available();

		if (count + result >= limit) {
			result = (int) (limit - count);
		}

		return result;
	}

}
