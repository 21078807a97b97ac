// Part of the SWF reader stand-in (org.swf.tags, an outside reader that no registry serves):
// reads the little-endian integers and bit fields of the SWF file format.
package org.swf.tags;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final class SwfInput {

	private final InputStream in;
	private long position;
	private int bitBuffer;
	private int bitCount;

	SwfInput(InputStream in) {
		this.in = in;
	}

	long getPosition() {
		return position;
	}

	void align() {
		bitCount = 0;
	}

	int readUI8() throws IOException {
		align();
		final int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		position++;
		return b;
	}

	int readUI16() throws IOException {
		return readUI8() | (readUI8() << 8);
	}

	int readSI16() throws IOException {
		return (short) readUI16();
	}

	long readUI32() throws IOException {
		return (readUI16() | ((long) readUI16() << 16)) & 0xFFFFFFFFL;
	}

	byte[] readBytes(int count) throws IOException {
		final byte[] b = new byte[count];
		for (int i = 0; i < count; i++) {
			b[i] = (byte) readUI8();
		}
		return b;
	}

	void skip(long count) throws IOException {
		for (long i = 0; i < count; i++) {
			readUI8();
		}
	}

	int readUB(int count) throws IOException {
		int value = 0;
		for (int i = 0; i < count; i++) {
			if (bitCount == 0) {
				final int b = in.read();
				if (b < 0) {
					throw new EOFException();
				}
				position++;
				bitBuffer = b;
				bitCount = 8;
			}
			bitCount--;
			value = (value << 1) | ((bitBuffer >> bitCount) & 1);
		}
		return value;
	}

	int readSB(int count) throws IOException {
		final int v = readUB(count);
		return count == 0 ? 0 : (v << (32 - count)) >> (32 - count);
	}

	/** A RECT record: the bounds in twips. */
	SwfRect readRect() throws IOException {
		align();
		final int bits = readUB(5);
		final int xMin = readSB(bits);
		final int xMax = readSB(bits);
		final int yMin = readSB(bits);
		final int yMax = readSB(bits);
		align();
		return new SwfRect(xMin, xMax, yMin, yMax);
	}

	/** Skips a MATRIX record. */
	void skipMatrix() throws IOException {
		align();
		if (readUB(1) == 1) {
			final int bits = readUB(5);
			readUB(bits * 2);
		}
		if (readUB(1) == 1) {
			final int bits = readUB(5);
			readUB(bits * 2);
		}
		final int bits = readUB(5);
		readUB(bits * 2);
		align();
	}
}
