/*
 * Wraps an output stream so that bytes are written to it first and then fed to a record parser.
 * The parser therefore sees the outgoing traffic in the same order and amounts as the destination.
 */
package com.xk72.proxy.ssl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SSLRecordOutputStream extends FilterOutputStream {

	private final SSLRecordParser recordParser;

	public SSLRecordOutputStream(OutputStream aOutputStream, SSLRecordParser aRecordParser) {
		super(aOutputStream);

		recordParser = aRecordParser;
	}

	@Override
	public final void write(int b) throws IOException {
		super.write(b);

		recordParser.acceptByte(b);
	}

	@Override
	public final void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	@SuppressWarnings("null")
	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		// Writes through the wrapped stream directly. The superclass array write would loop over
		// write(int), and that method would feed each byte to the parser a second time.
		out.write(b, off, len);

		recordParser.feed(b, off, len);
	}

}
