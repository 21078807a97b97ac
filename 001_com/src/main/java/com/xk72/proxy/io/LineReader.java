/*
 * Byte input that can also hand out whole lines and push bytes back. readLine gives a line without
 * its ending, readRawLine gives it with the ending.
 */
package com.xk72.proxy.io;

import java.io.IOException;

public interface LineReader
{

    String readLine()
        throws IOException;

    String readRawLine()
        throws IOException;

    int read()
        throws IOException;

    int read(byte[] buffer, int offset, int length)
        throws IOException;

    void unread(int b)
        throws IOException;

    void unread(byte[] buffer, int offset, int length)
        throws IOException;

}
