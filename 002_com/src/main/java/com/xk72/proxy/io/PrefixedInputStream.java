package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream to which we can pass in an array of bytes that will be "prepended" onto
 * the incoming stream.
 */
public final class PrefixedInputStream extends FilterInputStream {
    private final byte[] prefix; // Initial bytes that will be returned when data is read
    private int pos = 0;

    public PrefixedInputStream(byte[] prefix, InputStream in) {
        super(in);
        this.prefix = prefix;
    }

    public final int available() throws IOException {
        // Also counts the prefix bytes not yet returned.
        return super.available() + prefix.length - pos;
    }

    public final long skip(long n) throws IOException {
        if (n <= 0)
            return 0; // the InputStream.skip method specification says to return 0 instead of a negative value
        // The prefix is skipped first and only the rest is skipped on the underlying stream.
        long skipped = Math.min(n, prefix.length - pos);
        pos += skipped;
        return skipped + super.skip(n - skipped);
    }

    public final int read() throws IOException {
        // Masking to 0-255 keeps a 0xFF prefix byte from looking like end of stream.
        return pos < prefix.length ? prefix[pos++] & 255 : super.read();
    }

    public final int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    public final int read(byte b[], int off, int len) throws IOException {
        int left = prefix.length - pos;
        // One call never mixes prefix and stream bytes. With 3 prefix bytes left and len 10, it
        // returns 3.
        if (left > 0) {
            len = len < left ? len : left;
            System.arraycopy(prefix, pos, b, off, len);
            pos += len;
            return len;
        }
        return super.read(b, off, len);
    }
}
