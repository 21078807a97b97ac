/*
 * Exposes at most limit bytes of the wrapped stream. bytesRead counts the bytes read or skipped,
 * and EOF is reported once it reaches limit, so the wrapped stream is never read past that point.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedInputStream extends FilterInputStream {

	private final long limit;
	private long bytesRead;

	public LengthLimitedInputStream(InputStream in, long limit) {
		super(in);
		this.limit = limit;
		this.bytesRead = 0;
	}

	public final int read() throws IOException {
		if (bytesRead >= limit) {
			return -1;
		}

		final int b;
		if ((b = in.read()) != -1) {
			bytesRead++;
		} else {
			return -1;
		}

		return b;
	}

	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		// Trims len to the bytes left; with limit 100, bytesRead 90 and len 50, at most 10 are
		// read, and at 100 the call returns -1.
		if (bytesRead + len >= limit) {
			len = (int) (limit - bytesRead);
			if (len <= 0) {
				return -1;
			}
		}

		final int nRead;
		if ((nRead = in.read(b, off, len)) > 0) {
			bytesRead += nRead;
		}

		return nRead;
	}

	public final long skip(long n) throws IOException {
		// Skipping is capped the same way, and bytesRead rises by what the wrapped stream actually
		// skipped.
		if (bytesRead + n >= limit) {
			n = (limit - bytesRead);
		}

		final long skipped;
		skipped = in.skip(n);
		bytesRead += skipped;

		return skipped;
	}

	public final int available() throws IOException {
		int avail = in.available();
		if (bytesRead + avail >= limit) {
			avail = (int) (limit - bytesRead);
		}
		return avail;
	}

}
