/*
 * OutputStream wrapper that, for each write, first draws budget from a TNwz throttle, then writes
 * and lets the throttle pace the time that write took. flush and close pass straight through.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.OutputStream;

public final class ThrottledOutputStream extends OutputStream {

    private final OutputStream out;
    private final TNwz throttle;

    public ThrottledOutputStream(OutputStream os, TNwz itn) {
        out = os;
        throttle = itn;
    }

    @Override
    public final void write(int b) throws IOException {
        // Budget is claimed before the write and the timer starts after it, so only the write
        // itself counts toward the ideal time.
        throttle.MOZI(1);
        long start = System.currentTimeMillis();
        out.write(b);
        throttle.MOZI(1, start);
    }

    @Override
    public final void write(byte buffer[]) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public final void write(byte buffer[], int offset, int length) throws IOException {
        // Write in chunks as large as the throttle allows
        int chunk = throttle.MOZI(length);
        long start = System.currentTimeMillis();
        out.write(buffer, offset, chunk);
        throttle.MOZI(chunk, start);
        length -= chunk;
        // Example: length 4000 with a chunk of 1448 writes 1448, 1448 and 1104. Length 0 gets a
        // grant of zero and writes nothing.
        while (length > 0) {
            offset += chunk;
            chunk = throttle.MOZI(length);
            start = System.currentTimeMillis();
            out.write(buffer, offset, chunk);
            throttle.MOZI(chunk, start);
            length -= chunk;
        }
    }

    @Override
    public final void close() throws IOException {
        out.close();
    }

    @Override
    public final void flush() throws IOException {
        out.flush();
    }
    
}
