/*
 * Decodes an HTTP chunked transfer-coded body from the wrapped stream and hands callers only the
 * chunk data. When no chunk is in progress, a read first parses the hex size line. It then serves
 * at most the bytes left in that chunk and consumes the CRLF after it, and a size of zero ends the
 * stream. chunkRemaining and endOfStream carry this position between calls, and every read path
 * synchronizes on them.
 */
package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends FilterInputStream {

	private byte[] singleByte = new byte[1];
	/**
	 * -1 means a size line must be parsed next; any other value counts the data bytes still unread
	 * in the current chunk.
	 */
	private long chunkRemaining = -1;
	private boolean endOfStream = false;

	public ChunkedInputStream(InputStream in) {
		super(in);
	}

	public final synchronized int read() throws IOException {
		if (read(singleByte, 0, 1) == 1) {
			return singleByte[0] & 0xFF;
		} else {
			return -1;
		}
	}

	public final synchronized int read(byte[] b, int off, int len) throws IOException {
		if (endOfStream) {
			return -1;
		}

		if (chunkRemaining == -1) {
			try {
				chunkRemaining = parseChunkSize(in);
			} catch (ParseException ex) {
				throw new IOException(ex.toString());
			} catch (EOFException ex) {
				// EOF while reading a size line, even partway through it, is reported as a normal
				// end of stream.
				endOfStream = true;
				return -1;
			}
		}

		if (chunkRemaining > 0) {
			// Stops the read at the chunk boundary so the next size line never lands in the
			// caller's buffer; with 10 bytes left and len 4096, at most 10 are read.
			if (len > chunkRemaining) {
				len = (int) chunkRemaining;
			}
			final int bytesRead;
			if ((bytesRead = in.read(b, off, len)) == -1) {
				throw new EOFException("Premature EOF encountered");
			}
			chunkRemaining -= bytesRead;
			if (chunkRemaining == 0) {
				// skip the CRLF that ends the chunk
				in.read(); 
				in.read();
				chunkRemaining = -1;
			}
			return bytesRead;
		} else {
			endOfStream = true;
			return -1;
		}
	}

	private static long parseChunkSize(final InputStream in) throws ParseException, IOException {
		int c;
		final byte[] chunkSizeField = new byte[16];
		int pos;

		while ((c = in.read()) > 0) {
			if (c != 32 && c != 9) {
				break;
			}
		}

		if (c < 0) {
			throw new EOFException("Premature EOF while reading chunk length");
		}

		pos = 0;
		chunkSizeField[pos++] = (byte) c;
		while ((c = in.read()) > 0) {
			// Collects up to 16 size characters, stopping at CR, LF, space, tab or ';' (59); a ';'
			// opens a chunk extension that is skipped below.
			if (c != 13 && c != 10 && c != 32 && c != 9 && c != 59) {
				if (pos >= chunkSizeField.length) {
					break;
				}
				chunkSizeField[pos++] = (byte) c;
			} else {
				break;
			}
		}

		while (c == 32 || c == 9) {
			c = in.read();
			if (c <= 0) {
				break;
			}
		}

		if (c == 59) {
			while ((c = in.read()) > 0) {
				if (c == 13 || c == 10) {
					break;
				}
			}
		}

		if (c < 0) {
			throw new EOFException("Premature EOF while reading chunk length");
		} else if (c == 10 || (c == 13 && (in.read() == 10))) {
			try {
				final String chunkSize = new String(chunkSizeField, 0, pos, "8859_1").trim();
				return Long.parseLong(chunkSize, 16);
			} catch (NumberFormatException e) {
				throw new ParseException("Didn't find valid chunk length: " + new String(chunkSizeField, 0, pos, "8859_1"));
			}
		} else {
			throw new ParseException("Didn't find valid chunk length: " + new String(chunkSizeField, 0, pos, "8859_1"));
		}
	}

	public final synchronized long skip(long n) throws IOException {
		final int nRead;
		// The read stops at the current chunk's end, so fewer than n bytes may be skipped.
		if ((nRead = read(new byte[(int) n], 0, (int) n)) > 0) {
			return nRead;
		} else {
			return 0;
		}
	}

	public final synchronized int available() throws IOException {
		if (endOfStream) {
			return 0;
		} else if (chunkRemaining != -1) {
			return (int) Math.min(chunkRemaining, in.available());
		} else {
			return in.available();
		}
	}

}
