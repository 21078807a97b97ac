/*
 * Passes bytes from a writer thread to a reader through a circular array guarded by this object's
 * monitor; each side waits while the array is full or empty, and every state change calls
 * notifyAll so the other side rechecks. writePos of -1 means empty, and writePos equal to readPos
 * means full. closeWriter and setError reach the reader only after buffered bytes are drained,
 * while close discards them and makes later writes fail.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import lombok.SneakyThrows;

public class RingBufferInputStream extends InputStream {

	// Lock: this

	private boolean writerClosed = false;

	private volatile boolean readerClosed = false;

	private IOException writeError = null;

	private byte[] buffer;
	private int writePos = -1;
	private int readPos = 0;

	private long readCount = 0;
	/**
	 * Set by armTimeout to the number of reads started so far; a read whose own sequence number is
	 * at or below it times out instead of waiting further, while reads started later are
	 * unaffected.
	 */
	private long readDeadline = -1l;

	public RingBufferInputStream() 
	{
		buffer = new byte[28960];
	}

	@SneakyThrows
	public synchronized final void write(byte[] b, int off, int len)
	{
		checkOpen();
		
		int written = 0;
		while (written < len)
		{
			if (writePos == readPos)
			{
				// Grow the buffer, or wait for the reader once it is at its maximum size
				
				int newSize;
				// Doubling from 28960 reaches 1853440 and is then capped at 2896000; once there
				// the doubled size equals the current size, so the writer waits for the reader
				// instead.
				if ((newSize = Math.min(2896000, buffer.length << 1)) == buffer.length)
				{
					try {
						wait();
					}
					catch (InterruptedException e) {
						throw new IOException(e);
					}
					checkOpen();
					continue;
				}
				else
				{
					byte[] newBuffer = new byte[newSize];
					System.arraycopy(buffer, 0, newBuffer, 0, writePos);
					int len2 = buffer.length-readPos;
					// Keeps the wrapped tail at the end of the larger array: with length 8, both
					// positions at 3 and new size 16, bytes 3..7 move to 11..15, readPos becomes
					// 11 and the gap 3..10 is free.
					int readPos2 = newBuffer.length-len2;
					System.arraycopy(buffer, readPos, newBuffer, readPos2, len2);
					readPos = readPos2;
					assert readPos > writePos;
					buffer = newBuffer;
				}
			}
			
			int wlen = 0;
			if (writePos < 0)
			{
				writePos = 0;
				readPos = 0;
				wlen = buffer.length;
			}
			else if (readPos < writePos)
				wlen = buffer.length-writePos;
			else if (writePos < readPos)
				wlen = readPos-writePos;

			if (wlen > len-written)
				wlen = len-written;
			
			System.arraycopy(b, off+written, buffer, writePos, wlen);
			written += wlen;
			writePos += wlen;
			if (writePos >= buffer.length)
				writePos = 0;
		}

		notifyAll();
	}

	private void checkOpen()
		throws IOException
	{
		if (writeError != null)
		{
			IOException ioe = new IOException("Pipe waiting to clear exception");
			ioe.initCause(writeError);
			throw ioe;
		}
		if (writerClosed || readerClosed)
			throw new IOException("Pipe closed");
	}

	public final synchronized void setError(IOException writeError)
	{
		this.writeError = writeError;
		notifyAll();
	}

	public final synchronized void armTimeout()
	{
		readDeadline = readCount;
		notifyAll();
	}

	public final synchronized void closeWriter()
	{
		writerClosed = true;
		notifyAll();
	}

	public synchronized void close()
	{
		readerClosed = true;
		writePos = -1;
		notifyAll();
	}

	public synchronized int available()
	{
		if (writePos < 0)
			return 0;
		else if (writePos == readPos)
			return buffer.length;
		else if (writePos > readPos)
			return writePos-readPos;
		return writePos+buffer.length-readPos;
	}

	public synchronized int read()
		throws IOException
	{
		long readCount = ++this.readCount;				// Save this.readCount for timeout check
		// Buffered bytes are always delivered first; the close, error, end and timeout checks only
		// apply once the buffer is empty.
		while (writePos < 0)
		{
			if (readerClosed)
				throw new IOException("Pipe closed");
			else if (writeError != null)
				throw writeError;
			else if (writerClosed)
				return -1;
			else if (readDeadline >= readCount)
				throw new SocketTimeoutException();
			try {
				wait();
			}
			catch (InterruptedException ignore) { throw new InterruptedIOException(); }
		}
		int result = buffer[readPos++] & 0xff;
		if (readPos >= buffer.length)
			readPos = 0;
		if (writePos == readPos)
			writePos = -1;

		notifyAll();

		return result;
	}

	public synchronized int read(byte[] b, int off, int len)
		throws IOException
	{
		if (b == null)
			throw new NullPointerException();
		else if (off < 0 || len < 0 || len > b.length-off)
			throw new IndexOutOfBoundsException();
		else if (len == 0)
			return 0;

		// Read a byte; if still no byte, then return -1
		int c;
		if ((c = read()) < 0)
			return -1;
		b[off] = (byte) c;
		int n = 1;

		// Read as much as we can without blocking
		while (writePos >= 0 && n < len)
		{
			int rlen;
			if (writePos > readPos)
				rlen = writePos-readPos;
			else
				rlen = buffer.length-readPos;

			if (rlen > len-n)
				rlen = len-n;
				
			System.arraycopy(buffer, readPos, b, off+n, rlen);
			n += rlen;
			readPos += rlen;
			if (readPos >= buffer.length)
				readPos = 0;
			if (writePos == readPos)
				writePos = -1;
		}

		notifyAll();

		return n;
	}
}
