/*
 * Sends every write, flush and close to a primary stream and then to a secondary stream. If the
 * primary throws, the secondary call is not made for that operation, so the two streams can then
 * hold different data.
 */
package com.solsavo.lib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that writes to two OutputStreams, like the "tee" command.
 */
public final class TeeOutputStream extends OutputStream {

	/**
	 * Neither stream is wrapped or buffered here, so each call reaches both streams at once.
	 */
	private final OutputStream primary, secondary;

	public TeeOutputStream(OutputStream primary, OutputStream secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public final void write(byte[] b) throws IOException {
		primary.write(b);
		secondary.write(b);
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		primary.write(b, off, len);
		secondary.write(b, off, len);
	}

	@Override
	public final void write(int b) throws IOException {
		primary.write(b);
		secondary.write(b);
	}

	@Override
	public final void flush() throws IOException {
		primary.flush();
		secondary.flush();
	}

	@Override
	public final void close() throws IOException {
		primary.close();
		secondary.close();
	}

}
