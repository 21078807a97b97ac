/*
 * Receives SSL-related proxy events and decides whether a connection should be intercepted.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

public interface SslConnectionListener {
    void onSslEvent(ProxyEvent event);    
    boolean shouldIntercept(ProxyEvent event, Connection connection);           
}
