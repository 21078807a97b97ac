/*
 * Encodes all written data with HTTP chunked transfer encoding. Each non-empty write becomes one
 * chunk: the hex length, CRLF, the data, CRLF. close emits the terminating zero-size chunk once
 * and then closes the wrapped stream.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream extends FilterOutputStream {

	private static final byte[] crlf = "\r\n".getBytes();
	private static final byte[] lastChunk = "0\r\n\r\n".getBytes();
	private boolean finished = false;

	public ChunkedOutputStream(OutputStream out) {
		super(out);
	}

	public final void write(int b) throws IOException {
		write(new byte[]{(byte) b});
	}

	public final void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public final void write(byte[] b, int off, int len) throws IOException {
		// Skipped because a zero-length chunk would tell the reader the body has ended.
		if (len == 0) {
			return;
		}
		final String chunkLength = Long.toHexString(len);
		out.write(chunkLength.getBytes());
		out.write(crlf);
		out.write(b, off, len);
		out.write(crlf);
	}

	public final void flush() throws IOException {
		super.flush();
	}

	public final void close() throws IOException {
		if (!finished) {
			out.write(lastChunk);
			finished = true;
		}
		super.close();
	}

}
