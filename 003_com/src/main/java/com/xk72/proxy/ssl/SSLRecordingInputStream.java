/*
 * Passes every byte read on to the caller while also feeding it to an SSLRecordParser, so the
 * parser sees the stream as it is consumed.
 */
package com.xk72.proxy.ssl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SSLRecordingInputStream extends FilterInputStream {

    private final SSLRecordParser parser;

    public SSLRecordingInputStream(final InputStream delegate, final SSLRecordParser parser) {
        super(delegate);
        this.parser = parser;
    }

    @Override
    public final int read() throws IOException {
        final int c = super.read();
        // End of stream (-1) is not fed to the parser.
        if (c >= 0) {
            this.parser.feed(c);
        }
        return c;
    }

    @Override
    public final int read(final byte[] b) throws IOException {
        // Routes through the three-argument read so each byte is fed exactly once.
        return this.read(b, 0, b.length);
    }

    @Override
    public final int read(final byte[] b, final int off, final int len) throws IOException {
        final int chunk = super.read(b, off, len);
        // A result of 0 or -1 feeds nothing; only the part of the buffer actually filled is fed.
        if (chunk > 0) {
            this.parser.feed(b, off, chunk);
        }
        return chunk;
    }

}
