/*
 * Per-connection view a ConnectionHandler works through: header-aware input, a request writer, a
 * timeout, both endpoint addresses and ports, closing, and error reporting.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;

import java.io.IOException;
import java.net.InetAddress;

public interface ConnectionContext {
    void setTimeout(int timeout);

    int getTimeout();

    HttpHeaderInputStream getInput();

    HttpRequestWriter getOutput();

    InetAddress getRemoteAddress();

    int getRemotePort();

    InetAddress getLocalAddress();

    int getLocalPort();

    void close() throws IOException;

    String getDescription();

    void reportError(ProxyEvent event, int statusCode, String message, Exception exception, boolean shouldLog, boolean disconnect);
}
