/*
 * Combines line reads, raw or with endings stripped, with byte reads and pushback of bytes read
 * ahead.
 */
package com.xk72.proxy.io;

import java.io.IOException;

public interface LineReader {
    String readLine() throws IOException;

    String readRawLine() throws IOException;

    int read() throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    void unread(int b) throws IOException;

    void unread(byte[] b, int off, int len) throws IOException;
}
