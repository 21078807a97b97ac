/*
 * Wraps the stream in a byte counter and a DataInputStream, which becomes the inherited bit-reader
 * source. Whole-byte reads, getBytesRead and reset call alignToByte first. read() and mark do not.
 */
package org.zenrovel.stream;

import com.xk72.stream.CountingInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader extends BitInputStream
{
	private final DataInputStream dataInput;
	private final CountingInputStream countingInput;

	public StreamReader(InputStream stream)
	{
		countingInput = new CountingInputStream(stream);
		dataInput = new DataInputStream(countingInput);
		// The inherited bit reads must draw from this same layered stream so that the counter sees
		// every byte.
		source = dataInput;
	}

	public final long getBytesRead()
	{
		alignToByte();
		// The count covers every byte pulled through the counting layer, whichever reader consumed
		// it.
		return countingInput.getByteCount();
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		alignToByte();
		return dataInput.read(buffer, offset, count);
	}

	@Override
	public final void readFully(byte buffer[], int count) throws IOException
	{
		alignToByte();
		// This throws EOFException if fewer than count bytes remain; FlvParser relies on that to
		// end its tag loop.
		dataInput.readFully(buffer, 0, count);
	}

	@Override
	public int read() throws IOException
	{
		return dataInput.read();
	}

	@Override
	public void close() throws IOException
	{
		dataInput.close();
	}

	@Override
	public void mark(int readlimit)
	{
		dataInput.mark(readlimit);
	}

	@Override
	public void reset() throws IOException
	{
		alignToByte();
		dataInput.reset();
	}
}
