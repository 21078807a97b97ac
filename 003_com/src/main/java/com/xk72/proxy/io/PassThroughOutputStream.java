/*
 * Forwards every write and flush straight to the wrapped stream. Close only flushes and leaves
 * that stream open, so whoever owns it must close it.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PassThroughOutputStream extends FilterOutputStream {
    public PassThroughOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public final void write(int b) throws IOException {
        this.out.write(b);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        this.out.write(b);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        // Overriding this avoids FilterOutputStream's default of writing one byte at a time.
        this.out.write(b, off, len);
    }

    @Override
    public final void flush() throws IOException {
        this.out.flush();
    }

    @Override
    public final void close() throws IOException {
        flush();
    }
}
