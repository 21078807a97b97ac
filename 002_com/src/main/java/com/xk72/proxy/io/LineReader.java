package com.xk72.proxy.io;

import java.io.IOException;

/**
 * Reads lines (e.g. HTTP headers) either decoded or in their raw form,
 * and allows bytes to be pushed back.
 */
public interface LineReader {
    /**
     * Reads a "line" and returns it decoded
     */
    public String readDecodedLine() throws IOException;

    /**
     * Reads a "line" left in its raw form
     */
    public String readRawLine() throws IOException;

    /**
     * Returns one byte as 0-255, or -1 at end of stream.
     */
    public int read() throws IOException;

    public int read(byte buffer[], int offset, int length) throws IOException;

    /**
     * The pushed-back byte is returned first by the next read.
     */
    public void unread(int i) throws IOException;

    public void unread(byte buffer[], int offset, int length) throws IOException;
}
