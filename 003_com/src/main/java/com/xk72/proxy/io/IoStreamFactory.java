package com.xk72.proxy.io;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it, for the side of a connection that has
 * no peer.
 */
public final class IoStreamFactory extends OutputStream {

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
