/*
 * InputStream wrapper that paces reads through a TNwz throttle: each read is timed from before it
 * blocks, then MOZI(count, start) sleeps as needed. A read of more than one byte blocks for a
 * single byte, then reads at most the throttle's grant, and only when more data is already
 * available. mark, reset, skip and available go straight to the wrapped stream with no throttling.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.InputStream;

public final class ThrottledInputStream extends InputStream implements com.xk72.PInD.iAXx {
    
    private final InputStream in;
    private final TNwz throttle;

    public ThrottledInputStream(InputStream is, TNwz itn) {
        in = is;
        throttle = itn;
    }

    @Override
    public final InputStream MOZI() {
        return in;
    }

    @Override
    public final int read() throws IOException {
        // Start is taken before the blocking read, so time spent waiting for data counts toward
        // the byte's ideal time.
        long start = System.currentTimeMillis();
        int i = in.read();
        if (i == -1) {
            return i;
        }
        throttle.MOZI(1, start);
        // Draws one byte from the window budget and blocks if that budget is spent.
        throttle.MOZI(1);
        return i;
    }

    @Override
    public final int read(byte buffer[]) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final int read(byte buffer[], int offset, int length) throws IOException {
        if (length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return length;
        }
        if (length == 1) {
            int count = read();
            if (count < 0) {
                return count;
            } else {
                buffer[offset] = (byte) count;
                return 1;
            }
        }
        // Block for the first byte, then only take what is already available
        long start = System.currentTimeMillis();
        int first = in.read();
        if (first < 0) {
            return first;
        }
        throttle.MOZI(1, start);
        buffer[offset] = (byte) first;
        int toRead = throttle.MOZI(length);
        // The grant must leave room for the byte already stored: with length 100 and a grant of
        // 100, only 99 more are read at offset + 1. A smaller grant such as 1448 of 4096 is read
        // in full and still fits.
        if (toRead == length) {
            toRead--;
        }
        // With nothing already buffered, returning the single byte avoids a second blocking read.
        if (in.available() == 0) {
            return 1;
        }
        start = System.currentTimeMillis();
        int count = toRead == 0 ? 0 : in.read(buffer, offset + 1, toRead);
        // End of stream after the first byte still returns that byte.
        if (count < 0) {
            return 1;
        }
        throttle.MOZI(count, start);
        return count + 1;
    }

    @Override
    public final boolean markSupported() {
        return in.markSupported();
    }

    @Override
    public final void mark(int readlimit) {
        in.mark(readlimit);
    }

    @Override
    public final int available() throws IOException {
        return in.available();
    }

    @Override
    public final void close() throws IOException {
        in.close();
    }

    @Override
    public final void reset() throws IOException {
        in.reset();
    }

    @Override
    public final long skip(long n) throws IOException {
        return in.skip(n);
    }
    
}
