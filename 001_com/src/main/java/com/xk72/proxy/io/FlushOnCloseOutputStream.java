/*
 * Passes writes and flushes straight to the wrapped stream but turns close into a flush, so
 * closing this wrapper leaves the underlying stream open.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FlushOnCloseOutputStream extends FilterOutputStream {

	public FlushOnCloseOutputStream(OutputStream out) {
		super(out);
	}

	public final void write(int b) throws IOException {
		out.write(b);
	}

	public final void write(byte[] b) throws IOException {
		out.write(b);
	}

	public final void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public final void flush() throws IOException {
		out.flush();
	}

	public final void close() throws IOException {
		flush();
	}

}
