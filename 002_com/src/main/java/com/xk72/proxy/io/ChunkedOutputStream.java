/*
 * Encodes written data as an HTTP/1.1 chunked body on the wrapped stream. Each non-empty write
 * becomes one chunk, made of its hex length, CRLF, the data and CRLF. Trailers are collected by
 * writeTrailers, and close writes them once after the zero-size chunk. The finished flag keeps the
 * terminating chunk from being written twice, and it makes writeTrailers fail after close.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.Fields;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** This class is used to create data in "chunked" format
 *  -- as used in HTTP 1.1.
 */
public final class ChunkedOutputStream extends FilterOutputStream {
    private boolean finished;
    private static final byte[] CRLF = "\r\n".getBytes();
    private static final byte[] LAST_CHUNK = "0\r\n\r\n".getBytes();
    private static final byte[] ZERO_CHUNK = "0\r\n".getBytes();
    private static final byte[] HEADER_SEPARATOR = ": ".getBytes();
    private Fields trailers = null;

    public ChunkedOutputStream(OutputStream out) {
        super(out);
        finished = false;
    }

    public final void write(int b) throws IOException {
        // A single byte goes out as its own chunk, "1\r\n" followed by the byte and CRLF.
        write(new byte[] {(byte)b});
    }

    public final void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public final void write(byte[] data, int offset, int length) throws IOException {
        // Empty writes are skipped, because a chunk of size 0 would end the body.
        if (length == 0)
            return;
        // 26 bytes, for example, go out as "1a\r\n", then the data, then "\r\n".
        String hexLength = Long.toHexString(length);
        out.write(hexLength.getBytes());
        out.write(CRLF);
        out.write(data, offset, length);
        out.write(CRLF);
    }

    public final void flush() throws IOException {
        super.flush();
    }

    public final void writeTrailers(Fields someTrailers) throws IOException {
        if (finished)
            throw new IOException("Cannot add trailers after the stream has been finished");
        if (someTrailers == null || someTrailers.getFieldCount() == 0)
            return;

        // Trailers from repeated calls are added together, and none are dropped or replaced.
        if (trailers == null)
            trailers = new Fields();

        int count = someTrailers.getFieldCount();
        for (int i = 0; i < count; ++i) {
            trailers.addField(someTrailers.getFieldName(i), someTrailers.getFieldValue(i));
        }
    }

    public final void close() throws IOException {
        if (!finished) {
            if (trailers == null || trailers.getFieldCount() == 0) {
                out.write(LAST_CHUNK);
            } else {
                // With trailers, the body ends with "0\r\n", one "Name: value\r\n" line per field
                // and a final CRLF, instead of LAST_CHUNK.
                out.write(ZERO_CHUNK);
                int count = trailers.getFieldCount();
                for (int i = 0; i < count; ++i) {
                    out.write(FrameInput.encode(trailers.getFieldName(i)));
                    out.write(HEADER_SEPARATOR);
                    out.write(FrameInput.encode(trailers.getFieldValue(i)));
                    out.write(CRLF);
                }
                out.write(CRLF);
            }
            finished = true;
        }
        // Runs even on a repeated close, so the wrapped stream is flushed and closed each time.
        super.close();
    }
}
