package com.xk72.proxy.ssl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends every written byte to the wrapped stream and then to the record parser, so the parser sees
 * exactly the outbound data.
 */
public final class SslRecordOutputStream extends FilterOutputStream {

    private final SSLRecordParser parser;

    public SslRecordOutputStream(OutputStream out, SSLRecordParser parser) {
        super(out);
        this.parser = parser;
    }

    /**
     * Writes the specified byte to this output stream.
     */
    @Override
    public final void write(int b /* byte */) throws IOException {
        // The write comes first: if it throws, the parser never sees a byte that was not sent.
        out.write(b);
        parser.feedByte(b);
    }

    /**
     * Writes <code>b.length</code> bytes to this output stream.
     */
    @Override
    public final void write(@SuppressWarnings("null") byte[] b) throws IOException {
        // Goes through the ranged write so each byte reaches the parser exactly once.
        this.write(b, 0, b.length);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting at offset <code>off</code> to this output stream.
     */
    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        parser.feed(b, off, len);
    }
}
