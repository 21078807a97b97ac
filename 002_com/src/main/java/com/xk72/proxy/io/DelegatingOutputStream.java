package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This OutputStream delegates everything that it is asked to do to
 * another OutputStream.  Closing it only flushes; the underlying stream
 * stays open.
 */
public final class DelegatingOutputStream extends FilterOutputStream {
    public DelegatingOutputStream(OutputStream os) {
        super(os);
    }

    public final void write(int b) throws IOException {
        out.write(b);
    }

    public final void write(byte[] data) throws IOException {
        out.write(data);
    }

    /**
     * Passes the whole range in one call, where FilterOutputStream would write byte by byte.
     */
    public final void write(byte[] data, int off, int len) throws IOException {
        out.write(data, off, len);
    }

    public final void flush() throws IOException {
        out.flush();
    }

    /**
     * Only flushes, so whoever owns the underlying stream can keep writing to it.
     */
    public final void close() throws IOException {
        flush();
    }
}
