package com.xk72.proxy.ssl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream wrapper that passes all bytes read to an SSLRecordParser.
 */
public final class SslRecordInputStream extends FilterInputStream {

    private final SSLRecordParser parser;

    public SslRecordInputStream(InputStream in, SSLRecordParser parser) {
        super(in);
        this.parser = parser;
    }

    /**
     * Reads the next byte of data from this input stream.
     */
    @Override
    public final int read() throws IOException {
        final int b /* byte */;
        // End of stream (-1) is never fed to the parser.
        if ((b = super.read()) >= 0) {
            this.parser.feedByte(b);
        }
        return b;
    }

    /**
     * Reads up to <code>b.length</code> bytes of data from this input stream into an array of bytes.
     */
    @Override
    public final int read(byte[] bytes) throws IOException {
        // Goes through the ranged read so bytes are fed exactly once.
        return this.read(bytes, 0, bytes.length);
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream into an array of bytes, into a buffer starting at offset <code>off</code> into the
     * array.
     */
    @Override
    public final int read(byte[] bytes, int off, int len) throws IOException {
        final int received;
        // Feeds the count actually read, not len. For example, len 4096 with 512 read feeds 512; 0
        // or -1 feeds nothing.
        if ((received = super.read(bytes, off, len)) > 0) {
            this.parser.feed(bytes, off, received);
        }
        return received;
    }
}
