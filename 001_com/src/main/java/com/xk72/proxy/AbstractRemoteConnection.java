package com.xk72.proxy;

import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;
import com.xk72.throttle.ThrottledSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import lombok.Generated;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRemoteConnection implements ProxyHandler {
    @Generated
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.proxy.SocketRemoteConnection");

    protected Socket socket;
    protected InterfaceBindingSocket remoteSocket;

    protected HttpHeaderInputStream input;
    protected HttpRequestWriter output;

    public InputStream rawInput;
    protected OutputStream rawOutput;

    protected AbstractRemoteConnection() {
    }

    public AbstractRemoteConnection(Socket socket, InterfaceBindingSocket remoteSocket, HttpHeaderInputStream input, HttpRequestWriter output) {
        this.socket = socket;
        this.remoteSocket = remoteSocket;
        this.input = input;
        this.output = output;
        this.rawInput = null;
        this.rawOutput = null;
    }

    @Override
    public final void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
            input = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
        if (socket != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Disconnecting from " + socket.getRemoteSocketAddress());
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }

            if (remoteSocket != socket) {
                try {
                    remoteSocket.close();
                } catch (IOException ignored) {
                }
            }
            socket = null;
        }
    }

    // Probes the socket with a 1ms read, pushing back anything read; false only when there is no
    // socket, the socket fails, or the peer has reached end of stream.
    @Override
    @SneakyThrows
    public boolean isClosed() {
        boolean closed = true;
        try {
            if (socket == null) {
                closed = false;
            } else if (remoteSocket instanceof ThrottledSocket) {
                closed = ((ThrottledSocket) remoteSocket).isDrained();
            } else {
                int flushReadTimeout = 1;
                int originalSoTimeout = socket.getSoTimeout();
                try {
                    socket.setSoTimeout(flushReadTimeout);
                    byte[] buffer = null;
                    boolean bufferingTimedOut = false;
                    int available;
                    if ((available = input.available()) > 8192) {
                        if (logger.isTraceEnabled()) {
                            logger.trace("Available too large to buffer " + available);
                        }
                    } else {
                        if (available > 0) {
                            if (logger.isTraceEnabled()) {
                                logger.trace("Buffering available " + available);
                            }
                            buffer = new byte[available];
                            try {
                                int count = input.read(buffer);
                                if (count < available) {
                                    buffer = Arrays.copyOf(buffer, Math.max(count, 0));
                                }
                            } catch (SocketTimeoutException e) {
                                if (logger.isTraceEnabled()) {
                                    logger.trace("Timeout during available buffering");
                                }
                                bufferingTimedOut = true;
                            }
                        }

                        if (!bufferingTimedOut) {
                            try {
                                int readInt = input.read();
                                if (readInt != -1) {
                                    if (buffer != null) {
                                        input.unread(buffer);
                                    }

                                    input.unread(readInt);
                                } else {
                                    if (buffer != null) {
                                        input.unread(buffer);
                                    }

                                    closed = false;
                                }
                            } catch (SocketTimeoutException e) {
                                if (buffer != null) {
                                    input.unread(buffer);
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        socket.setSoTimeout(originalSoTimeout);
                    } catch (SocketException ignored) {
                    }
                }
            }
        } catch (SocketException e) {
            closed = false;
        }
        return closed;
    }

    @Override
    public void flush() {
    }

    @Override
    public String toString() {
        Socket socket;
        if ((socket = this.remoteSocket) == null) {
            return "Remote connection - DISCONNECTED";
        }
        return "Remote connection " + socket.getRemoteSocketAddress();
    }

    @Generated
    public final Socket getSocket() {
        return this.socket;
    }

    @Override
    @Generated
    public final HttpHeaderInputStream getSource() {
        return this.input;
    }

    @Override
    @Generated
    public final HttpRequestWriter getSink() {
        return this.output;
    }
}
