/*
 * Presents one HTTP/2 stream as an Endpoint labelled http/1.1: its reader and writer are the
 * stream's Http2InputStream and Http2OutputStream, while address and port queries are delegated to
 * the wrapped connection. Its own port is not tracked, so setPort is ignored and getPort returns
 * 0.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;

import java.net.InetAddress;

public final class Http2ProxyConnection implements Endpoint {
    private final Endpoint connection;
    private final Http2InputStream inputStream;
    private final Http2OutputStream outputStream;

    public Http2ProxyConnection(Endpoint connection, Http2InputStream inputStream, Http2OutputStream outputStream) {
        this.connection = connection;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    @Override
    public final void setPort(int port) {
        // nop
    }

    @Override
    public final int getPort() {
        return 0;
    }

    public final Http2InputStream getInputStream() {
        return inputStream;
    }

    public final Http2OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public final InetAddress getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    @Override
    public final int getRemotePort() {
        return connection.getRemotePort();
    }

    @Override
    public final InetAddress getLocalAddress() {
        return connection.getLocalAddress();
    }

    @Override
    public final int getLocalPort() {
        return connection.getLocalPort();
    }

    /**
     * Closes both halves of the stream and leaves the wrapped connection open.
     */
    @Override
    public final void close() {
        inputStream.close();
        outputStream.close();
    }

    @Override
    public final String getLabel() {
        return "http/1.1";
    }

    /**
     * Every reported error resets the input stream with error code 2, ignoring the event and the
     * other arguments; after that, reads that reach the end of the stream throw an IOException
     * carrying that code.
     */
    @Override
    public final void reportError(ProxyEvent event, int i, String s, Exception e, boolean showErrorPage, boolean asError) {
        inputStream.resetStream(2, null);
    }

    @Override
    public final FieldsWriter getWriter() {
        return outputStream;
    }

    @Override
    public final HttpHeaderInputStream getReader() {
        return inputStream;
    }
}
