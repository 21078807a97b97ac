/*
 * Serves lines and pushed-back bytes from a FrameInput through the LineReader interface. It passes
 * each line's length to the inherited recordLength, and passes -1 at end of input. Unreading
 * lowers the inherited count by the bytes given back.
 */
package com.xk72.proxy.io;

import com.xk72.io.ReadTimer;

import java.io.IOException;

/**
 * LineReader over a FrameInput -- keeps count of the number of bytes read.
 */
public final class CountingLineReader extends ReadTimer implements LineReader {
    public CountingLineReader(FrameInput frameInput) {
        super(frameInput);
    }

    @Override
    public final String readDecodedLine() throws IOException {
        String line = ((FrameInput)in).readRawLine();
        recordLength(line == null ? -1 : line.length());
        // The length is recorded from the raw line before decoding.
        return line == null ? null : FrameInput.decode(line);
    }

    @Override
    public final String readRawLine() throws IOException {
        String line = ((FrameInput)in).readRawLine();
        recordLength(line == null ? -1 : line.length());
        return line;
    }

    @Override
    public final void unread(int c) throws IOException {
        ((FrameInput)in).unread(c);
        // Unread bytes will be read again, so they are taken back out of the count.
        --count;
    }

    @Override
    public final void unread(byte buffer[], int offset, int length) throws IOException {
        ((FrameInput)in).unread(buffer, offset, length);
        count -= length;
    }
}
