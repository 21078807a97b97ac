/*
 * Connects a writer thread to a reader thread through a circular byte buffer guarded by this
 * object's monitor. writePos of -1 means the buffer is empty, and writePos equal to readPos means
 * it is full. When full, the writer doubles the buffer up to 2,896,000 bytes and after that waits
 * for reads to free space. Every change of state calls notifyAll so the other side rechecks. The
 * writer side ends the stream with closeWriter or fails it with setWriteException, and
 * setReadTimeoutMark times out reads that are waiting.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import lombok.SneakyThrows;

public class PipeInputStream
    extends InputStream
{

    private boolean closedWriter = false;
    private volatile boolean closed = false;
    private IOException writeException = null;
    private byte[] buffer;
    /**
     * readPos is the next byte to hand out. writePos is where the next written byte goes, or -1
     * when nothing is buffered.
     */
    private int writePos = -1, readPos = 0;
    /**
     * Each call to read() takes a new number. A waiting read times out only if its number is at or
     * below readTimeoutMark, so the mark affects reads already begun and not later ones.
     */
    private long readCount = 0;
    private long readTimeoutMark = -1;

    public PipeInputStream() {
        buffer = new byte[28960];
    }

    @SneakyThrows
    public final synchronized void write(byte[] buffer, int offset, int length) {
        checkState();
        int written = 0;
        while (written < length) {
            // A non-negative writePos that has caught up with readPos means every slot holds
            // unread data.
            if (writePos == readPos) {
                // Doubling goes 28960 to 57920 and so on until capped. Once the cap is reached,
                // newLength equals the current length and the writer must wait instead.
                int newLength = Math.min(2896000, this.buffer.length * 2);
                if (newLength == this.buffer.length) {
                    /**
                     * wait for reader to clear the buffer
                     */
                    try {
                        // Releases the monitor until a read frees space. checkState runs again
                        // because close or an error may have come in meanwhile.
                        notifyAll();
                        wait();
                    }
                    catch (InterruptedException ex) {
                        throw new IOException(ex);
                    }
                    checkState();
                    continue;
                }
                /**
                 * grow the buffer
                 */
                byte[] b = new byte[newLength];
                // Bytes before writePos stay at the start and the run from readPos to the end
                // moves to the end of the new array, leaving the free gap between. For example,
                // length 8 with both positions at 3 gives readPos 11 in a 16-byte array.
                System.arraycopy(this.buffer, 0, b, 0, writePos);
                int secondHalf = this.buffer.length - readPos;
                int newReadPos = (b.length - secondHalf);
                System.arraycopy(this.buffer, readPos, b, newReadPos, secondHalf);
                readPos = newReadPos;
                assert (readPos > writePos);
                this.buffer = b;
            }
            int copy = 0;
            // With an empty buffer both positions restart at zero, so the whole array is free.
            if (writePos < 0) {
                writePos = 0;
                readPos = 0;
                copy = this.buffer.length;
            }
            else if (readPos < writePos) {
                // Free space runs from writePos to the end of the array; the rest is written after
                // writePos wraps to zero.
                copy = (this.buffer.length - writePos);
            }
            else if (writePos < readPos) {
                // When wrapped, free space is only the gap up to readPos.
                copy = (readPos - writePos);
            }
            if (copy > (length - written))
                copy = (length - written);
            System.arraycopy(buffer, offset + written, this.buffer, writePos, copy);
            written += copy;
            writePos += copy;
            if (writePos >= this.buffer.length)
                writePos = 0;
        }
        notifyAll();
    }

    private void checkState()
        throws IOException
    {
        // Writes are refused once an error is pending or either side has closed.
        if (writeException != null)
            throw new IOException("Pipe waiting to clear exception", writeException);
        if (closedWriter || closed)
            throw new IOException("Pipe closed");
    }

    public final synchronized void setWriteException(IOException ex) {
        writeException = ex;
        notifyAll();
    }

    public final synchronized void setReadTimeoutMark() {
        readTimeoutMark = readCount;
        notifyAll();
    }

    public final synchronized void closeWriter() {
        closedWriter = true;
        notifyAll();
    }

    @Override
    public synchronized void close() {
        closed = true;
        // Dropping the buffered data makes the next read see an empty buffer and throw "Pipe
        // closed".
        writePos = -1;
        notifyAll();
    }

    @Override
    public synchronized int available() {
        if (writePos < 0)
            return 0;
        // Equal positions with data present mean the buffer is completely full.
        if (writePos == readPos)
            return buffer.length;
        if (writePos > readPos)
            return writePos - readPos;
        return writePos + buffer.length - readPos;
    }

    @Override
    public synchronized int read()
        throws IOException
    {
        readCount += 1;
        long count = readCount;
        // Buffered bytes are always delivered first, so a pending error, end of stream or timeout
        // only shows once the buffer is empty. The checks run in the order close, error, end,
        // timeout.
        while (writePos < 0) {
            if (closed)
                throw new IOException("Pipe closed");
            if (writeException != null)
                throw writeException;
            if (closedWriter)
                return -1;
            if (readTimeoutMark >= count)
                throw new SocketTimeoutException();
            try {
                wait();
            }
            catch (InterruptedException ex) {
                throw new InterruptedIOException();
            }
        }
        // Masking gives 0 to 255, keeping -1 free to mean end of stream.
        int b = buffer[readPos++] & 0xff;
        if (readPos >= buffer.length)
            readPos = 0;
        if (writePos == readPos) {
            /**
             * buffer is now clear
             */
            writePos = -1;
        }
        notifyAll();
        return b;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len)
        throws IOException
    {
        if (b == null)
            throw new NullPointerException();
        if (off < 0 || len < 0 || len > b.length - off)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;
        int c;
        // Only the first byte may block. The loop below copies just what is already buffered and
        // returns early rather than waiting for more.
        if ((c = read()) < 0)
            return -1;
        b[off] = (byte) c;
        int count = 1;
        while (writePos >= 0 && count < len) {
            int copy;
            // Copies one contiguous run, up to writePos or, when wrapped or full, up to the end of
            // the array. The next pass picks up from index zero.
            if (writePos > readPos)
                copy = writePos - readPos;
            else
                copy = (buffer.length - readPos);
            if (copy > (len - count))
                copy = (len - count);
            System.arraycopy(buffer, readPos, b, off + count, copy);
            count += copy;
            readPos += copy;
            if (readPos >= buffer.length)
                readPos = 0;
            if (writePos == readPos) {
                /**
                 * buffer is now clear
                 */
                writePos = -1;
            }
        }
        notifyAll();
        return count;
    }

}
