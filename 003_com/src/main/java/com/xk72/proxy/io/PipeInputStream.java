package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import lombok.SneakyThrows;

public class PipeInputStream extends InputStream {

	private boolean writerClosed = false;

	private volatile boolean readerClosed = false;

	private IOException writeError = null;

	private byte[] buffer;
	private int writePos = -1;
	private int readPos = 0;

	private long readCount = 0;
	private long readTimeoutMark = -1;

	public PipeInputStream() {
		buffer = new byte[28960];
	}

	@SneakyThrows
	public final synchronized void write(byte[] newData, int off, int len) {
		checkWritable();

		int bytesWritten = 0;

		while (bytesWritten < len) {
			if (writePos == readPos)
			{
				// Grow the buffer and handle rotation
				int newSize;
				if ((newSize = Math.min(2896000, buffer.length << 1)) == buffer.length)
				{
					try
					{
						// Too big; block
						notifyAll();
						wait();
					}
					catch (InterruptedException e)
					{
						throw new IOException(e);
					}

					checkWritable();

					// continue while loop
					continue;
				}

				// Grow without rotating readPos -> writePos run
				// so copy from 0->writePos which could be 0->length,
				// then readPos->end will be twisted as the segment
				// end becomes the new segment begin, like
				// rotating the data in the new buffer
				byte[] newBuffer = new byte[newSize];
				System.arraycopy(buffer, 0, newBuffer, 0, writePos);

				// Reset read position so readPos->end now points
				// to the segment end which is now the new segment
				// begin
				int len2 = buffer.length - readPos;
				int newReadPos = newBuffer.length - len2;
				System.arraycopy(buffer, readPos, newBuffer, newReadPos, len2);

				readPos = newReadPos;

				assert readPos > writePos;

				buffer = newBuffer;
			}

			int canWrite = 0;

			// We know there is some capacity now; see how far we can write
			if (writePos < 0) {
				// Initializing on first write
				writePos = 0;
				readPos = 0;
				canWrite = buffer.length;
			}
			else if (readPos < writePos) {
				// Write to the end only
				canWrite = buffer.length - writePos;
			}
			else if (writePos < readPos) {
				// Write up to the read position
				canWrite = readPos - writePos;
			}

			if (canWrite > len - bytesWritten) {
				canWrite = len - bytesWritten;
			}

			System.arraycopy(newData, off + bytesWritten, buffer, writePos, canWrite);
			bytesWritten += canWrite;
			writePos += canWrite;

			// Wrap around at the end of the buffer
			if (writePos >= buffer.length) {
				writePos = 0;
			}
		}

		notifyAll();
	}

	private void checkWritable() throws IOException
	{
		if (writeError != null)
		{
			throw new IOException("Pipe waiting to clear exception", writeError);
		}

		if (writerClosed || readerClosed)
		{
			throw new IOException("Pipe closed");
		}
	}

	public final synchronized void setError(IOException error) {
		writeError = error;

		notifyAll();
	}

	public final synchronized void setReadTimeoutMark() {
		readTimeoutMark = readCount;

		notifyAll();
	}

	public final synchronized void closeWriter() {
		writerClosed = true;

		notifyAll();
	}

	@Override
	public synchronized void close() {
		readerClosed = true;
		writePos = -1;

		notifyAll();
	}

	@Override
	public synchronized int available() {
		// Bytes currently held in the buffer

		if (writePos < 0) {
			return 0;
		}

		if (writePos == readPos) {
			return buffer.length;
		}

		if (writePos > readPos) {
			return writePos - readPos;
		}

		return writePos + buffer.length - readPos;
	}

	@Override
	public synchronized int read() throws IOException {
		long readCount1 = ++this.readCount;

		while (writePos < 0) {
			if (readerClosed)
			{
				throw new IOException("Pipe closed");
			}

			if (writeError != null) {
				throw writeError;
			}

			if (writerClosed) {
				return -1;
			}

			if (readTimeoutMark >= readCount1)
			{
				throw new SocketTimeoutException();
			}

			try {
				// No data; wait until there is data
				wait();
			}
			catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}

		int result = buffer[readPos++] & 0xff;

		if (readPos >= buffer.length) {
			readPos = 0;
		}

		if (writePos == readPos) {
			writePos = -1;
		}

		notifyAll();

		return result;
	}

	@Override
	public synchronized int read(byte[] val, int offset, int len) throws IOException {
		if (val == null) {
			throw new NullPointerException();
		}

		if (offset < 0 || len < 0 || len > val.length - offset) {
			throw new IndexOutOfBoundsException();
		}

		if (len == 0) {
			return 0;
		}

		int c;

		if ((c = read()) < 0) {
			return -1;
		}

		val[offset] = (byte) c;

		int readResult = 1;

		while (writePos >= 0 && readResult < len) {
			int bytesToRead;
			if (writePos > readPos) {
				bytesToRead = writePos - readPos;
			}
			else {
				bytesToRead = buffer.length - readPos;
			}

			if (bytesToRead > len - readResult) {
				bytesToRead = len - readResult;
			}

			System.arraycopy(buffer, readPos, val, offset + readResult, bytesToRead);
			readResult += bytesToRead;
			readPos += bytesToRead;

			if (readPos >= buffer.length) {
				readPos = 0;
			}

			if (writePos == readPos) {
				writePos = -1;
			}
		}

		notifyAll();

		return readResult;
	}
}
