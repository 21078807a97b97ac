/*
 * Replays a fixed byte array before the wrapped stream's data. prefixPos tracks how far the replay
 * has got, and reads, skips and available all use the prefix first.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PrefixedInputStream extends FilterInputStream {

	private final byte[] prefix;
	private int prefixPos;

	public PrefixedInputStream(byte[] prefix, InputStream in) {
		super(in);
		this.prefixPos = 0;
		this.prefix = prefix;
	}

	public final int available() throws IOException {
		return super.available() + prefix.length - prefixPos;
	}

	public final long skip(long n) throws IOException {
		// Takes as much of n as the prefix has left and skips the rest in the wrapped stream; with
		// 3 prefix bytes left and n of 10, it takes 3 and then skips 7.
		long chunk = Math.max(0, Math.min(n, prefix.length - prefixPos));
		prefixPos += (int) chunk;
		return chunk + super.skip(n - chunk);
	}

	public final int read() throws IOException {
		if (prefixPos < prefix.length) {
			return prefix[prefixPos++] & 0xFF;
		} else {
			return super.read();
		}
	}

	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		int remaining;
		// A read never spans the prefix and the stream, so the read that finishes the prefix may
		// return fewer than len.
		if ((remaining = (prefix.length - prefixPos)) > 0) {
			if (len < remaining) {
				remaining = len;
			}
			System.arraycopy(prefix, prefixPos, b, off, remaining);
			prefixPos += remaining;
			return remaining;
		} else {
			return super.read(b, off, len);
		}
	}

}
