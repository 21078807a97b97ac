/*
 * Forwards every write to the wrapped stream, adds the bytes written to byteCount and records the
 * clock time of the first write. Whole arrays are passed on in a single call rather than through
 * FilterOutputStream's per-byte default. The count is raised only after the underlying write
 * returns, so a write that throws adds nothing.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.Getter;

public final class CountingOutputStream
    extends FilterOutputStream
{

    @Getter
    private long byteCount;
    /**
     * Zero until the first write through any overload, then fixed at that time in milliseconds.
     */
    private long firstWriteTime;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public final void write(byte[] buffer, int offset, int length)
        throws IOException
    {
        out.write(buffer, offset, length);
        byteCount += length;
        if (firstWriteTime == 0)
            firstWriteTime = System.currentTimeMillis();
    }

    @Override
    public final void write(byte[] buffer)
        throws IOException
    {
        out.write(buffer);
        byteCount += buffer.length;
        if (firstWriteTime == 0)
            firstWriteTime = System.currentTimeMillis();
    }

    @Override
    public final void write(int b)
        throws IOException
    {
        out.write(b);
        byteCount += 1;
        if (firstWriteTime == 0)
            firstWriteTime = System.currentTimeMillis();
    }

}
