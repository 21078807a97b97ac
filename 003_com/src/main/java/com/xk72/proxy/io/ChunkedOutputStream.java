/*
 * Wraps an output stream in HTTP chunked transfer coding. Each non-empty write becomes one chunk,
 * framed by its length in hex and CRLFs. Closing writes the zero-length last chunk once, then
 * closes the wrapped stream.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream extends FilterOutputStream {
    private static final byte[] CRLF = "\r\n".getBytes();
    private static final byte[] LAST_CHUNK = "0\r\n\r\n".getBytes();

    private boolean finished = false;

    public ChunkedOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public final void write(int b) throws IOException {
        write(new byte[] {(byte) b});
    }

    @Override
    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        // An empty write is skipped because a zero-length chunk would end the body.
        if (len == 0) {
            return;
        }
        // For example, a 26-byte write emits "1a", CRLF, the 26 bytes, then CRLF.
        String hexString = Long.toHexString(len);
        out.write(hexString.getBytes());
        out.write(CRLF);
        out.write(b, off, len);
        out.write(CRLF);
    }

    @Override
    public final void flush() throws IOException {
        super.flush();
    }

    @Override
    public final void close() throws IOException {
        if (!finished) {
            out.write(LAST_CHUNK);
            finished = true;
        }
        super.close();
    }
}
