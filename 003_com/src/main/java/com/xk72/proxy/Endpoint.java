package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

public interface Endpoint {
    void setPort(int port);

    int getPort();

    com.xk72.proxy.io.HttpHeaderInputStream getReader();

    com.xk72.proxy.io.FieldsWriter getWriter();

    /**
     * Default does nothing, so endpoints without buffered output need not override it.
     */
    default void flush() throws IOException { }

    /**
     * Ends the output toward the peer while its input stays open. Default does nothing, for
     * endpoints that cannot half-close.
     */
    default void shutdownOutput() throws IOException { }
    
    InetAddress getRemoteAddress();

    int getRemotePort();

    InetAddress getLocalAddress();

    int getLocalPort();

    void close() throws IOException;
    
    String getLabel();

    void reportError(ProxyEvent event, int fallbackId, String desc, Exception cause, boolean forClient, boolean forServer);
}
