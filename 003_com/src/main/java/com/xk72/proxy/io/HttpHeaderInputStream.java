/*
 * Reads HTTP header blocks line by line from a pushback stream whose pushback buffer grows on
 * demand, and can rewind to a mark. Line reads pull at most 128 bytes at a time and unread
 * whatever follows the newline, so bytes after a header line stay in the stream. While a mark is
 * active, every byte read is copied into a mark buffer, and reset pushes those bytes back.
 * readHeaders uses this to leave the stream either just after the parsed headers or, when none
 * were found, where it started. skipLeadingBlankLines arms a one-shot skip of empty lines before
 * the next parse.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.http.HttpFields;
import com.xk72.stream.CountingInputStream;
import com.xk72.stream.Unwrappable;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import lombok.SneakyThrows;

public class HttpHeaderInputStream extends PushbackInputStream implements Unwrappable, LineReader {

	/**
	 * One-shot flag: set by skipLeadingBlankLines and cleared by the next parseHeaders call.
	 */
	private boolean skipBlankLines = false;

	/**
	 * Reused across line reads; it starts at 128 bytes and grows by 128 whenever a line does not
	 * fit.
	 */
	private byte[] lineBuffer;

	/**
	 * 1024 is only the initial pushback capacity; ensureUnreadCapacity enlarges it when more bytes
	 * are unread.
	 */
	public HttpHeaderInputStream(InputStream httpMessage) {
		super(httpMessage, 1024);
	}

	@Override
	public final InputStream unwrap() {
		return in;
	}

	public final boolean hasUnreadBytes() {
		// PushbackInputStream keeps pushed-back bytes in buf from pos to the end, so pos below
		// buf.length means bytes are still waiting there.
		if (pos != buf.length) {
			return true;
		}

		return false;
	}

	/**
	 * Hands out the pending pushed-back bytes and consumes them, returning an empty array when
	 * there are none; the mark buffer does not record these bytes.
	 */
	public final byte[] drainBuffer() {
		int bytesInBuffer = (buf.length - pos);

		if (bytesInBuffer > 0) {
			byte[] bufferValue = new byte[bytesInBuffer];
			System.arraycopy(buf, pos, bufferValue, 0, bytesInBuffer);
			pos += bytesInBuffer;

			return bufferValue;
		}

		return new byte[0];
	}

	public HttpFields readHeaders(final boolean forResponse) {
		// The size counts the lines read, not what is read ahead beneath; a counting stream beneath gives the times
		LineCountingReader reader = new LineCountingReader(this);
		CountingInputStream counter = CountingInputStream.findCountingStream(this);
		if (counter == null) {
			counter = reader;
		}

		counter.resetStartTime();

		// The mark taken here and the reset in the finally block work as a pair. When headers are
		// parsed, the mark is moved to the point after them, so reset pushes back nothing. When
		// the result is empty, reset pushes back everything read during the attempt.
		markCurrent();

		try {
			final HttpFields fields;

			if (!(fields = parseHeaders(forResponse, counter, reader)).isEmpty()) {
				markCurrent();
			}

			// A negative start time from the counter makes the last read time serve as the receive
			// time instead.
			long startTime = counter.getStartTime();
			if (startTime < 0) {
				fields.setReceiveTime(counter.getLastReadTime());
			}
			else {
				fields.setReceiveTime(startTime);
			}
			// The reader's count was cleared after any skipped blank lines, so the raw size covers
			// only the header bytes.
			fields.setRawSize(reader.getByteCount());

			return fields;
		}
		finally {
			reset();
		}
	}

	@SneakyThrows
	private HttpFields parseHeaders(boolean forResponse, CountingInputStream counter, LineCountingReader reader) {
		// Reads bytes until the first one that is neither CR nor LF, then unreads it. End of
		// stream before any byte throws EOFException; end of stream after only blank bytes yields
		// an empty HttpFields. Each blank byte resets the start time, so timing begins at the
		// message's first real byte.
		if (skipBlankLines) {
			skipBlankLines = false;

			int c;
			boolean tooEarly = true;
			try {
				// Skip any empty lines when reading a message
				while (true) {
					if ((c = reader.read()) < 0) {
						if (tooEarly) {
							throw new EOFException("EOF reading HTTP headers");
						}

						// skipping empty lines but hit the last
						// of the message. The message is empty.
						return new HttpFields();
					}
					tooEarly = false;

					byte b = (byte) (c & 0xff);
					if (b != '\r' && b != '\n') {
						reader.unread(c);

						break;
					}

					counter.resetStartTime();
				}
			}
			finally {
				// Clearing the count here keeps the skipped CR and LF bytes out of the raw size.
				reader.resetCount();
			}
		}

		final HttpFields fields;
		(fields = new HttpFields()).read(reader, forResponse);

		return fields;
	}

	@Override
	public final String readLine() throws IOException
	{
		// fillLine returns a length that includes the line ending. This strips a trailing LF, then
		// a CR just before it, so "Host: x\r\n" gives "Host: x"; a lone trailing CR without an LF
		// is kept. ISO-8859-1 maps each byte to exactly one char.
		int chars = fillLine();

		if (chars < 0) {
			return null;
		}

		if (chars > 0) {
			if (lineBuffer[chars - 1] == '\n') {
				chars--;

				if (chars > 0) {
					if (lineBuffer[chars - 1] == '\r') {
						chars--;
					}
				}
			}
		}

        return new String(lineBuffer, 0, chars, "ISO-8859-1");
	}

	@Override
	public final String readRawLine() throws IOException {
		// Unlike readLine, keeps the line ending, so the bytes can be reproduced exactly.
		int linelen = fillLine();
		if (linelen < 0) {
			return null;
		}

		return new String(lineBuffer, 0, linelen, "ISO-8859-1");
	}

	/**
	 * Leaves the next line in lineBuffer and returns its length including the ending, or -1 when
	 * end of stream comes before any byte. Example for a 200-byte line: the first pass fills 128
	 * bytes with no LF, so the buffer grows to 256 and currentLength becomes 128. The second pass
	 * gets the remaining 72 bytes with the LF; since 72 is less than the 128 free bytes, it
	 * returns 200.
	 */
	private int fillLine() throws IOException {
		if (lineBuffer == null) {
			lineBuffer = new byte[128];
		}

		int currentLength = 0;

		while (true) {
			int bytesLeftInBuffer = lineBuffer.length - currentLength;

			// Read a line into the available section of the buffer
			int lineChars;
			if ((lineChars = readLineInto(lineBuffer, currentLength, bytesLeftInBuffer)) < 0) {

				// No bytes read; return EOF if we hadn't read anything on a previous pass
				if (currentLength == 0) {
					return -1;
				}

				return currentLength;
			}
			else if (lineChars < bytesLeftInBuffer) {

				// We filled the line, return
				return currentLength + lineChars;
			}

			// The buffer has no capacity, but check if we filled the line so
			// we don't expand the buffer unnecessarily
			if (lineBuffer[lineBuffer.length - 1] == '\n') {
				// A line of exactly the remaining size, ending in LF, fills the buffer; returning
				// here avoids growing it for nothing.
				return lineBuffer.length;
			}

			lineBuffer = Arrays.copyOf(lineBuffer, lineBuffer.length + 128);
			currentLength += lineChars;
		}
	}

	/**
	 * Copies into buffer from start until an LF is copied or available bytes are filled, returning
	 * the count, or -1 at end of stream before any byte. A partial line without an LF is returned
	 * at end of stream. Because it reads through this stream's own read, the bytes also enter the
	 * mark buffer, and the later unread pulls the mark position back.
	 */
	public final int readLineInto(byte[] buffer, int start, int available) throws IOException {
		int chars = 0;

		while (true) {
			int bytesRead;
			// Peek a bit ahead
			if ((bytesRead = read(buffer, start, Math.min(128, available - chars))) < 0) {
				if (chars == 0) {
					return -1;
				}

				return chars;
			}

			// See if we have a line
			for (int i = 0; i < bytesRead; i++) {
				chars++;

				if (buffer[start + i] == '\n') {

					// We've read the end-of-line; the rest can be unread and
					// handled again in the next pass
					unread(buffer, start + i + 1, bytesRead - (i + 1));

					return chars;
				}
			}

			// Buffer full
			if (chars == available) {
				// Space exhausted without an LF; fillLine decides whether to grow the buffer and
				// continue.
				return chars;
			}

			// No line/buffer full, read another chunk and append
			start = start + bytesRead;
		}
	}

	public void skipLeadingBlankLines() {
		skipBlankLines = true;
	}

	/**
	 * Removes at most one ending, so "a\n\n" becomes "a\n".
	 */
	public static String stripLineEnding(String line) {
		if (line.endsWith("\r\n")) {
			return line.substring(0, line.length() - 2);
		}

		if (line.endsWith("\r") || line.endsWith("\n")) {
			return line.substring(0, line.length() - 1);
		}

		return line;
	}

	public static byte[] toLatin1Bytes(String s)
	{
		try {
			return s.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e) {

			// Cant happen
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Recovers the bytes of a string that was decoded as ISO-8859-1, one byte per char, and
	 * decodes them again in the given charset; for example "Ã©" recoded as UTF-8 gives "é".
	 */
	public static String recode(String value, String charset) throws UnsupportedEncodingException
	{
		return new String(toLatin1Bytes(value), charset);
	}

	/**
	 * Loops until len bytes have arrived. If the stream ends first it throws EOFException, leaving
	 * the bytes already copied in b.
	 */
	public final void readFully(byte[] b, int off, int len) throws IOException {
		if (len < 0) {
			throw new IndexOutOfBoundsException();
		}

		int n = 0;

		while (n < len) {
			int count = read(b, off + n, len - n);

			if (count < 0) {
				throw new EOFException();
			}

			n += count;
		}
	}

	public static String fromLatin1(byte[] bytes)
	{
		try {
			return new String(bytes, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e) {

			// Cant happen
			throw new IllegalStateException(e.getMessage());
		}
	}

	// Bytes read since the mark, so that reset() can push them back
	private byte[] markBuffer = null;

	/**
	 * -1 means no mark is active; otherwise it is the number of bytes recorded in markBuffer since
	 * the mark.
	 */
	private int markPosition = -1;

	public final synchronized void markCurrent() {
		mark(-1);
	}

	@Override
	public synchronized void mark(int readlimit) {
		if (readlimit <= 0) {
			readlimit = 4096;
		}

		if (markBuffer == null || markBuffer.length < readlimit) {
			markBuffer = new byte[readlimit];
			markPosition = 0;
		}
		else {
			markPosition = 0;
		}
	}

	@Override
	@SneakyThrows
	public synchronized void reset() {
		// Lombok's SneakyThrows lets the IOException escape without being declared. Buffers that
		// grew past 4096 are dropped after the push-back, so one large mark span does not keep its
		// memory.
		if (markPosition < 0) {
			throw new IOException("No valid mark point established.");
		}

		if (markPosition > 0) {
			unread(markBuffer, 0, markPosition);
		}

		markPosition = -1;

		if (markBuffer.length > 4096) {
			markBuffer = null;
		}
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}

		long n2 = n;
		byte[] buffer = new byte[1024];

		while (n2 > 0) {
			int bytesToSkip = buffer.length;
			int bytesSkipped;
			if ((bytesSkipped = read(buffer, 0, (int) Math.min(1024, n2))) < 0) {
				break;
			}

			n2 -= bytesSkipped;
		}

		return n - n2;
	}

	@Override
	public int read(byte[] val) throws IOException {
		return read(val, 0, val.length);
	}

	@Override
	public int read(byte[] val, int offset, int len) throws IOException {
		InputStream input = in;
		byte[] buffer = buf;

		if (input == null || buffer == null) {
			throw new IOException("Stream closed");
		}

		if (val == null) {
			throw new NullPointerException();
		}
		else if (offset < 0 || len < 0 || len > val.length - offset) {
			throw new IndexOutOfBoundsException();
		}
		else if (len == 0) {
			return 0;
		}

		int bytesAvailableInBuffer;
		int result;
		if ((bytesAvailableInBuffer = buffer.length - pos) > 0) {
			if (len < bytesAvailableInBuffer) {
				bytesAvailableInBuffer = len;
			}

			System.arraycopy(buffer, pos, val, offset, bytesAvailableInBuffer);
			pos += bytesAvailableInBuffer;
			result = bytesAvailableInBuffer;
		}
		else {
			result = super.read(val, offset, len);
		}

		if (result > 0 && ensureMarkCapacity(result)) {
			System.arraycopy(val, offset, markBuffer, markPosition, result);
			markPosition += result;
		}

		return result;
	}

	@Override
	public int read() throws IOException {
		int result;
		// A single-byte read is recorded in the mark buffer the same way as a block read.
		if ((result = super.read()) >= 0 && ensureMarkCapacity(1)) {
			markBuffer[markPosition] = (byte) result;
			markPosition++;
		}

		return result;
	}

	/**
	 * Returns false when no mark is active. Otherwise it doubles the mark buffer when the new
	 * bytes would overrun it, keeping the recorded prefix.
	 */
	private boolean ensureMarkCapacity(int len) {
		if (markPosition < 0) {
			return false;
		}

		if (markPosition + len > markBuffer.length) {
			byte[] newBuffer = new byte[markBuffer.length << 1];
			System.arraycopy(markBuffer, 0, newBuffer, 0, markPosition);
			markBuffer = newBuffer;
		}

		return true;
	}

	@Override
	public void unread(int b) throws IOException {
		// Treats the unread byte as the last one recorded, so it is not stored twice when read
		// again.
		if (markPosition > 0) {
			markPosition--;
		}

		ensureUnreadCapacity(1);

		super.unread(b);
	}

	@Override
	public void unread(byte[] buffer) throws IOException {
		unread(buffer, 0, buffer.length);
	}

	@Override
	public void unread(byte[] val, int offset, int len) throws IOException {
		// Unread bytes are taken as the last ones recorded, so the mark position drops by len and
		// stops at zero; for example, reading 100 bytes after the mark and unreading 40 leaves 60
		// recorded.
		if (markPosition >= 0) {
			markPosition -= len;
			if (markPosition < 0) {
				markPosition = 0;
			}
		}

		ensureUnreadCapacity(len);

		super.unread(val, offset, len);
	}

	private void ensureUnreadCapacity(int len) {
		// Grows when fewer than len free slots lie before pos. The new size is at least double the
		// old one and at least 128, and keeps doubling until len fits in front; the pending bytes
		// move to the end. Example: length 1024 with pos 10 (1014 pending) and len 50 gives length
		// 2048 and pos 1034.
		if (len > pos) {
			// Grow the pushback buffer, keeping the unread bytes at its end
			int currentBufferLength = buf.length - pos;
			int newLength = Math.max(buf.length << 1, 128);
			int newPos = newLength - currentBufferLength;

			while (len > newPos) {
				newLength <<= 1;
				newPos = newLength - currentBufferLength;
			}

			byte[] newBuffer = new byte[newLength];
			System.arraycopy(buf, pos, newBuffer, newPos, currentBufferLength);
			buf = newBuffer;
			pos = newPos;
		}
	}

}
