/*
 * Declares a remote-side handler: its reader and writer, checks for pending input, liveness, reuse
 * and event matching, and the process, forward, flush and close operations.
 */
package com.xk72.proxy;

import java.io.IOException;

public interface ProxyHandler {

    com.xk72.proxy.io.HttpHeaderInputStream getReader();

    com.xk72.proxy.io.FieldsWriter getWriter();
    
    boolean hasPendingInput();

    boolean isActive();

    boolean matches(ProxyEvent proxyEvent);

    void process(ProxyEvent proxyEvent);

    void forward(ProxyEvent proxyEvent);

    void close() throws IOException;

    boolean isReusable();

    void flush();

    boolean isAlive();
}
