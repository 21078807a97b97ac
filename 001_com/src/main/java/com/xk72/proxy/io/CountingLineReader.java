/*
 * Wraps an HttpHeaderInputStream so that line reads and pushbacks keep the inherited byte count in
 * step with what has been consumed. Each line is read raw with its ending and counted by its
 * string length. readLine then strips the ending before returning it. The unread methods subtract
 * whatever they push back.
 */
package com.xk72.proxy.io;

import com.xk72.stream.CountingInputStream;

import java.io.IOException;

public final class CountingLineReader
    extends CountingInputStream
    implements LineReader
{

    public CountingLineReader(HttpHeaderInputStream in) {
        super(in);
    }

    @Override
    public final String readLine()
        throws IOException
    {
        String s;
        // At end of stream countBytes gets -1 and null is returned. Otherwise the raw line's
        // length is counted, ending included, even though the returned line is stripped.
        countBytes((s = ((HttpHeaderInputStream) this.in).readRawLine()) == null ? -1 : s.length());
        return s == null ? null : HttpHeaderInputStream.stripLineEnding(s);
    }

    @Override
    public final String readRawLine()
        throws IOException
    {
        String s;
        countBytes((s = ((HttpHeaderInputStream) this.in).readRawLine()) == null ? -1 : s.length());
        return s;
    }

    @Override
    public final void unread(int b)
        throws IOException
    {
        ((HttpHeaderInputStream) this.in).unread(b);
        // Lowers the count by one for the pushed-back byte, so reading it again does not leave it
        // counted twice.
        byteCount -= 1;
    }

    @Override
    public final void unread(byte[] buffer, int offset, int count)
        throws IOException
    {
        ((HttpHeaderInputStream) this.in).unread(buffer, offset, count);
        // Lowers the count by the number of bytes pushed back from the given range.
        byteCount -= count;
    }

}
