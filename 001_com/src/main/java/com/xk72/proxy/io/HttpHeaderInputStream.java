/*
 * A pushback stream that reads HTTP header blocks line by line, with its own mark and reset. After
 * a mark, every byte read is also copied into markBuffer, and reset pushes those bytes back for
 * rereading; unread steps markPos back so pushed-back bytes are not recorded twice. readHeaders
 * marks, parses fields through HttpFields.read using this stream or a CountingLineReader, stamps
 * receive time and raw size, then resets. Lines come from readUntilNewline, which reads in small
 * pieces and unreads whatever follows the first LF.
 */
package com.xk72.proxy.io;

import com.xk72.io.StreamTracker;
import com.xk72.io.StreamWrapper;
import com.xk72.proxy.http.HttpFields;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import lombok.SneakyThrows;

public class HttpHeaderInputStream extends PushbackInputStream implements StreamWrapper, LineReader {
	/**
	 * One-shot flag set by setSkipLeadingBlank; it makes the next header read discard CR and LF
	 * bytes before the block.
	 */
	private boolean skipLeadingBlank = false;

	/**
	 * Line buffer shared by readTrimmedLine and readRawLine; it grows in LINE steps and is reused
	 * across calls.
	 */
	private byte[] buffer;
	private byte[] markBuffer = null;
	/**
	 * -1 means no mark is set; otherwise it counts the bytes recorded in markBuffer since the
	 * mark.
	 */
	private int markPos = -1;

	public HttpHeaderInputStream(InputStream in) {
		super(in, 1024);
	}

	@Override
	public final InputStream getWrappedStream() {
		return in;
	}

	public final boolean hasBufferedBytes() {
		// pos equal to buf.length means the inherited pushback buffer is empty.
		if (pos != buf.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drains only the pushed-back bytes, without touching the wrapped stream and without recording
	 * them for reset.
	 */
	public final byte[] readBuffered() {
		int length;
		if ((length = buf.length - pos) > 0) {
			final byte[] buffer = new byte[length];
			System.arraycopy(buf, pos, buffer, 0, length);
			pos += length;
			return buffer;
		} else {
			return new byte[0];
		}
	}

	public HttpFields readHeaders(boolean allowInvalidHeaders) {
		StreamTracker tracker = StreamTracker.of(this);

		LineReader reader = this;
		// Without an attached tracker, a CountingLineReader wraps this stream and serves as both
		// reader and tracker.
		if (tracker == null) {
			CountingLineReader countingReader = new CountingLineReader(this);
			reader = countingReader;
			tracker = countingReader;
		}

		tracker.resetCount();
		markDefault();
		try {
			final HttpFields headerCollection = readHeaderFields(allowInvalidHeaders, tracker, reader);

			// Re-marking after a non-empty block makes the final reset push back nothing, so the
			// headers stay consumed; an empty result keeps the first mark, so every byte read is
			// returned to the stream.
			if (!headerCollection.isEmpty()) {
				markDefault();
			}

			long receiveTime;
			if ((receiveTime = tracker.getStartTime()) < 0) {
				headerCollection.setReceiveTime(tracker.getFallbackTime());
			} else {
				headerCollection.setReceiveTime(receiveTime);
			}

			headerCollection.setRawSize(tracker.getRawSize());

			return headerCollection;
		} finally {
			// Runs on failure too, so the bytes of a failed header read are pushed back for the
			// next reader.
			reset();
		}
	}

	@SneakyThrows
	private HttpFields readHeaderFields(boolean allowInvalidHeaders, StreamTracker tracker, LineReader reader) {
		if (skipLeadingBlank) {
			skipLeadingBlank = false;

			int b;
			boolean found = false;

			try {
				// Each CR or LF restarts the tracker count so blank lines are left out of the raw
				// size. The first other byte is unread and ends the loop; EOF before any byte
				// throws, and EOF after only blank bytes gives empty fields.
				while (true) {
					if ((b = reader.read()) < 0) {
						if (!found) {
							throw new EOFException("EOF reading HTTP headers");
						}
						return new HttpFields();
					}
					found = true;
					if ((b & 0xFF) != '\r' && (b & 0xFF) != '\n') {
						reader.unread(b);
						break;
					}
					tracker.resetCount();
				}
			} finally {
				tracker.markStart();
			}
		}

		HttpFields headers;

		(headers = new HttpFields()).read(reader, allowInvalidHeaders);

		return headers;
	}


	@Override
	public final String readTrimmedLine() throws IOException {
		int length;
		if ((length = readLine()) < 0) {
			return null;
		}

		// strip newline chars
		if (length > 0 && buffer[length - 1] == '\n') {
			length--;
			if (length > 0 && buffer[length - 1] == '\r') {
				length--;
			}
		}

		return new String(buffer, 0, length, "ISO-8859-1");
	}

	@Override
	public final String readRawLine() throws IOException {
		int length;
		if ((length = readLine()) < 0) {
			return null;
		}
		return new String(buffer, 0, length, "ISO-8859-1");
	}

	/**
	 * CHAR caps each underlying read in readUntilNewline; LINE is both the starting size and the
	 * growth step of the line buffer.
	 */
	private static final int CHAR = 128;
	private static final int LINE = 128;

	private int readLine() throws IOException {
		int length = 0;
		int capacity;
		int count;

		if (buffer == null) {
			buffer = new byte[LINE];
		}

		do {
			capacity = buffer.length - length;

			if ((count = readUntilNewline(buffer, length, capacity)) < 0) {
				return length == 0 ? -1 : length;
			} else if (count < capacity) {
				length += count;
				return length;
			}

			// A full buffer ending in LF holds exactly one line. Otherwise the buffer grows by 128
			// and reading continues after the kept bytes: a 200-byte line fills 128, grows to 256,
			// then adds 72.
			if (buffer[buffer.length - 1] == '\n') {
				return buffer.length;
			}

			buffer = Arrays.copyOf(buffer, buffer.length + LINE);

			length += count;
		} while (true);
	}

	public final int readUntilNewline(byte[] b, int off, int len) throws IOException {
		int length = 0;
		int read;
		int pos;

		// Returns the bytes up to and including the first LF, len if it fills without one, or -1
		// on immediate EOF.
		while ((read = read(b, off, Math.min(CHAR, len - length))) >= 0) {
			for (pos = 0; pos < read; pos++) {
				length++;
				if (b[off + pos] == '\n') {
					// The bytes after the LF go back to the stream; unread also lowers markPos, so
					// they are recorded only once when read again.
					unread(b, off + pos + 1, read - (pos + 1));
					return length;
				}
			}

			if (length == len) {
				return length;
			}

			off += read;
		}

		return length == 0 ? -1 : length;
	}

	public void setSkipLeadingBlank() {
		skipLeadingBlank = true;
	}

	public static String stripLineEnding(String s) {
		if (s.endsWith("\r\n")) {
			return s.substring(0, s.length() - 2);
		} else if (s.endsWith("\r") || s.endsWith("\n")) {
			return s.substring(0, s.length() - 1);
		} else {
			return s;
		}
	}

	public static byte[] toLatin1Bytes(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Recovers the original bytes of a Latin-1-decoded string, then decodes them with the given
	 * charset.
	 */
	public static String decodeString(String s, String encoding) throws UnsupportedEncodingException {
		return new String(toLatin1Bytes(s), encoding);
	}

	public final void readFully(byte[] b, int off, int len) throws IOException {
		if (len < 0) {
			throw new IndexOutOfBoundsException();
		}
		int read;

		for (int length = 0; length < len; length += read) {
			if ((read = read(b, off + length, len - length)) >= 0) {
				continue;
			}
			throw new EOFException();
		}
	}

	public static String fromLatin1Bytes(byte[] b) {
		try {
			return new String(b, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public final synchronized void markDefault() {
		mark(-1);
	}

	public synchronized void mark(int limit) {
		// A non-positive limit means 4096. ensureMarkCapacity can grow the buffer past the limit,
		// so the limit is only a starting size.
		limit = limit <= 0 ? 4096 : limit;

		if (markBuffer == null || markBuffer.length < limit) {
			markBuffer = new byte[limit];
		}

		markPos = 0;
	}

	@SneakyThrows
	public synchronized void reset() {
		if (markPos < 0) {
			throw new IOException("No valid mark point established.");
		}

		// Returns every byte read since the mark; the mark is then cleared, so a second reset
		// without a new mark throws.
		if (markPos > 0) {
			unread(markBuffer, 0, markPos);
		}

		markPos = -1;

		// Buffers that grew beyond 4096 are dropped so one large header block does not keep a
		// large buffer alive.
		if (markBuffer.length > 4096) {
			markBuffer = null;
		}
	}

	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}

		long remaining = n;
		final byte[] readBuffer = new byte[1024];
		int read;

		while (remaining > 0) {
			// Reading through this stream drains the pushback buffer first and records the skipped
			// bytes for reset.
			if ((read = this.read(readBuffer, 0, (int) Math.min(readBuffer.length, remaining))) < 0) {
				break;
			}

			remaining -= read;
		}

		return n - remaining;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@SuppressWarnings("UnnecessaryReturnStatement")
	public int read(byte[] b, int off, int len) throws IOException {
		if (in == null) {
			throw new IOException("Stream closed");
		} else if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		// check available bytes in pushback buffer
		final int bufferLength;
		// Pushed-back bytes are served alone, without reading the wrapped stream, so this read may
		// return fewer than len.
		if ((bufferLength = buf.length - pos) > 0) {
			int bytesRead;
			final int bytesToRead;
			if (len < bufferLength) {
				bytesToRead = len;
			} else {
				bytesToRead = bufferLength;
			}
			System.arraycopy(buf, pos, b, off, bytesRead = bytesToRead);
			pos += bytesToRead;

			if (bytesRead > 0 && ensureMarkCapacity(bytesRead)) {
				System.arraycopy(b, off, markBuffer, markPos, bytesRead);
				markPos += bytesRead;
			}

			return bytesRead;
		} else {
			final int bytesRead;
			if ((bytesRead = super.read(b, off, len)) > 0 && ensureMarkCapacity(bytesRead)) {
				System.arraycopy(b, off, markBuffer, markPos, bytesRead);
				markPos += bytesRead;
			}

			return bytesRead;
		}
	}

	public int read() throws IOException {
		final int b;
		if ((b = super.read()) >= 0 && ensureMarkCapacity(1)) {
			markBuffer[markPos] = (byte) b;
			markPos++;
		}
		return b;
	}

	private boolean ensureMarkCapacity(int read) {
		if (markPos < 0) {
			return false;
		}

		// resize buffer if necessary
		if (markPos + read > markBuffer.length) {
			// Doubles the mark buffer, keeping the markPos bytes already recorded.
			final byte[] newBuffer = new byte[markBuffer.length << 1];
			System.arraycopy(markBuffer, 0, newBuffer, 0, markPos);
			markBuffer = newBuffer;
		}

		return true;
	}

	public void unread(int b) throws IOException {
		if (markPos > 0) {
			markPos--;
		}
		makeRoomForUnread(1);
		super.unread(b);
	}

	public void unread(byte[] b) throws IOException {
		unread(b, 0, b.length);
	}

	public void unread(byte[] buffer, int offset, int length) throws IOException {
		// Clamped at zero; with no mark set (-1), the count is left unchanged.
		if (markPos >= 0) {
			if ((markPos -= length) < 0) {
				markPos = 0;
			}
		}

		makeRoomForUnread(length);
		super.unread(buffer, offset, length);
	}

	private void makeRoomForUnread(int length) {
		// The inherited unread would fail when the bytes do not fit. This grows buf to at least
		// double its size (minimum 128) and moves the waiting bytes to its end. With 1024 bytes,
		// pos 0 and length 10, buf becomes 2048 and pos becomes 1024.
		if (length > pos) {
			final int leftOverCapacity = buf.length - pos;

			int newBufLength = Math.max(buf.length << 1, 128);
			int newPos = newBufLength - leftOverCapacity;

			while (length > newPos) {
				newBufLength <<= 1;
				newPos = newBufLength - leftOverCapacity;
			}

			final byte[] newBuffer = new byte[newBufLength];
			System.arraycopy(buf, pos, newBuffer, newPos, leftOverCapacity);

			buf = newBuffer;
			pos = newPos;
		}
	}
}
