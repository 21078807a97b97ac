/*
 * Contract for a proxy handler: interception and connection state checks, request and response
 * callbacks on a ProxyEvent, its request sink and header source streams, and flush and close.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;

public interface ProxyHandler
{
    boolean isInterceptable ();
    boolean shouldIntercept (final ProxyEvent event);
    boolean isClosed ();
    boolean isTunnelled ();
    boolean isConnected ();
    void    onRequest (final ProxyEvent event);
    void    onResponse (final ProxyEvent event);
    HttpRequestWriter    getSink ();
    HttpHeaderInputStream getSource ();
    void    flush ();
    void    close ();
}
