package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.Getter;

/**
 * Wrapper for OutputStream -- keeps count of the number of bytes
 * written to the underlying stream.
 */
public final class CountingOutputStream extends FilterOutputStream {
    @Getter
    private long count;
    /**
     * 0 until the first write and set only once after that.
     */
    private long firstWriteTime;

    public CountingOutputStream(OutputStream os) {
        super(os);
    }

    // Each write adds to the count of bytes written and records the time of the first write

    public final void write(byte b[], int off, int len) throws IOException {
        out.write(b, off, len);
        // Counted only after the write returns, so a write that throws adds nothing.
        count += len;
        // Even a zero-length write sets the first-write time.
        if (firstWriteTime == 0) {
            firstWriteTime = System.currentTimeMillis();
        }
    }

    public final void write(byte b[]) throws IOException {
        out.write(b);
        count += b.length;
        if (firstWriteTime == 0) {
            firstWriteTime = System.currentTimeMillis();
        }
    }

    public final void write(int b) throws IOException {
        out.write(b);
        ++count;
        if (firstWriteTime == 0) {
            firstWriteTime = System.currentTimeMillis();
        }
    }
}
