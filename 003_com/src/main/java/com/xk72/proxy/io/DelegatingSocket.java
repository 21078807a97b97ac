/*
 * Presents an existing socket with substitute streams. Lombok's @Delegate forwards the other
 * public Socket methods to the wrapped socket, while the two stream getters return whatever
 * streams were given to the constructor.
 */
package com.xk72.proxy.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import lombok.experimental.Delegate;

public final class DelegatingSocket extends Socket {
    @Delegate
    private final Socket delegate;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public DelegatingSocket(Socket delegate, InputStream inputStream, OutputStream outputStream) {
        this.delegate = delegate;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    @Override
    public final InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public final OutputStream getOutputStream() {
        return outputStream;
    }
}
