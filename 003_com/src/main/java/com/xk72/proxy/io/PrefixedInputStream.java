/*
 * Replays a fixed prefix before the wrapped stream's data. position counts the prefix bytes
 * already delivered. Reads and skips draw from the prefix until it is spent, then pass to the
 * wrapped stream.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PrefixedInputStream extends FilterInputStream {
    private final byte[] prefix;
    private int position = 0;

    public PrefixedInputStream(byte[] prefix, InputStream in) {
        super(in);
        this.prefix = prefix;
    }

    @Override
    public final int available() throws IOException {
        return super.available() + prefix.length - position;
    }

    @Override
    public final long skip(long n) throws IOException {
        // Negative n takes nothing from the prefix. With 3 prefix bytes left, skip(10) consumes
        // those 3 and asks the wrapped stream to skip 7.
        final long fromPrefix = Math.min(Math.max(n, 0L), prefix.length - position);
        position += (int) fromPrefix;
        final long fromUnderlying = super.skip(n - fromPrefix);
        return fromPrefix + fromUnderlying;
    }

    @Override
    public final int read() throws IOException {
        if (position < prefix.length) {
            return prefix[position++] & 0xFF;
        } else {
            return super.read();
        }
    }

    @Override
    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        final int remaining = prefix.length - position;
        if (remaining > 0) {
            // A read never spans the boundary: with 2 prefix bytes left, a 10-byte read returns
            // only 2.
            final int nRead = (len < remaining) ? len : remaining;
            System.arraycopy(prefix, position, b, off, nRead);
            position += nRead;
            return nRead;
        } else {
            return super.read(b, off, len);
        }
    }
}
