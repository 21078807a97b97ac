/*
 * Writes bytes to the delegate stream and then feeds the same bytes to an SSLRecordParser, so the
 * parser mirrors outgoing data.
 */
package com.xk72.proxy.ssl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SSLRecordingOutputStream extends FilterOutputStream {

    private final SSLRecordParser parser;

    public SSLRecordingOutputStream(final OutputStream delegate, final SSLRecordParser parser) {
        super(delegate);
        this.parser = parser;
    }

    @Override
    public final void write(int i) throws IOException {
        // The parser is fed only after the delegate accepts the byte, so a failed write is never
        // parsed.
        this.out.write(i);
        this.parser.feed(i);
    }

    @Override
    public final void write(final byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    @Override
    public final void write(final byte[] b, final int offset, final int length) throws IOException {
        // Writes the whole range to the delegate in one call instead of FilterOutputStream's
        // byte-by-byte default, then feeds the same range.
        this.out.write(b, offset, length);
        this.parser.feed(b, offset, length);
    }

}
