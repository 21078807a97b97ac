package org.zenrovel.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reads whole bytes and unsigned integers, as well as bit fields (most
 * significant bit first). Reading whole bytes drops the bits left over from the current byte.
 */
public abstract class BitInputStream extends InputStream
{
	protected InputStream source;

	private int bitBuffer;
	private int bitCount;

	/**
	 * Drops the unread bits of the current byte.
	 */
	protected final void alignToByte()
	{
		bitBuffer = 0;
		bitCount = 0;
	}

	/**
	 * Whether multi-byte integers are stored least significant byte first.
	 */
	protected boolean isLittleEndian()
	{
		return true;
	}

	private int readByteOrFail() throws IOException
	{
		int b = read();
		if (b < 0)
		{
			throw new EOFException();
		}
		return b;
	}

	public void readFully(byte buffer[], int count) throws IOException
	{
		alignToByte();
		int off = 0;
		while (off < count)
		{
			int n = read(buffer, off, count - off);
			if (n < 0)
			{
				throw new EOFException();
			}
			off += n;
		}
	}

	public final int readUI8() throws IOException
	{
		alignToByte();
		return readByteOrFail();
	}

	public final int readUI32() throws IOException
	{
		alignToByte();
		int b0 = readByteOrFail();
		int b1 = readByteOrFail();
		int b2 = readByteOrFail();
		int b3 = readByteOrFail();
		if (isLittleEndian())
		{
			return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
		}
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
	}

	/**
	 * Reads count bits (up to 32), most significant first, as an unsigned number.
	 */
	public final int readBits(int count) throws IOException
	{
		int value = 0;
		for (int i = 0; i < count; i++)
		{
			if (bitCount == 0)
			{
				bitBuffer = readByteOrFail();
				bitCount = 8;
			}
			bitCount--;
			value = (value << 1) | ((bitBuffer >> bitCount) & 1);
		}
		return value;
	}

	public final boolean readFlag() throws IOException
	{
		return readBits(1) == 1;
	}

	public final void skipBytes(int count) throws IOException
	{
		alignToByte();
		for (int i = 0; i < count; i++)
		{
			readByteOrFail();
		}
	}
}
