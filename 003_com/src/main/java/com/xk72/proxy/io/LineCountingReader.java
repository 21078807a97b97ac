/*
 * Counts bytes consumed from an HttpHeaderInputStream while reading header lines. Each line
 * records its raw length before line endings are stripped, and each unread subtracts the bytes
 * pushed back.
 */
package com.xk72.proxy.io;

import com.xk72.stream.CountingInputStream;

import java.io.IOException;

public final class LineCountingReader extends CountingInputStream implements LineReader {
    public LineCountingReader(HttpHeaderInputStream in) {
        super(in);
    }

    @Override
    public final String readLine() throws IOException {
        // At end of stream, -1 is passed to recordBytes and null is returned.
        String line = ((HttpHeaderInputStream) in).readRawLine();
        recordBytes(line == null ? -1 : line.length());
        return line == null ? null : HttpHeaderInputStream.stripLineEnding(line);
    }

    @Override
    public final String readRawLine() throws IOException {
        String line = ((HttpHeaderInputStream) in).readRawLine();
        recordBytes(line == null ? -1 : line.length());
        return line;
    }

    @Override
    public final void unread(int b) throws IOException {
        ((HttpHeaderInputStream) in).unread(b);
        --byteCount;
    }

    @Override
    public final void unread(byte[] b, int off, int len) throws IOException {
        ((HttpHeaderInputStream) in).unread(b, off, len);
        byteCount -= len;
    }
}
