/*
 * Sends every write, flush and close to two streams, always the first before the second. If the
 * call on the first stream throws, the second stream is not reached for that call.
 */
package com.solsavo.lib;

import java.io.IOException;
import java.io.OutputStream;

public final class TeeOutputStream extends OutputStream {
	private final OutputStream first;
	private final OutputStream second;

	public TeeOutputStream(OutputStream first, OutputStream second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final void write(byte[] b) throws IOException {
		first.write(b);
		second.write(b);
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		first.write(b, off, len);
		second.write(b, off, len);
	}

	@Override
	public final void write(int b) throws IOException {
		first.write(b);
		second.write(b);
	}

	@Override
	public final void flush() throws IOException {
		first.flush();
		second.flush();
	}

	@Override
	public final void close() throws IOException {
		first.close();
		second.close();
	}
}
