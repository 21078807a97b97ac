/*
 * Socket proxy server whose only customisation is that each server context it creates is an
 * HttpProxyHandler bound to this server with the HTTP route.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.server.ServerContext;
import com.xk72.proxy.server.SocketProxyServer;

public final class HttpConnectionFactory extends SocketProxyServer {

    @Override
    protected final ServerContext createContext() {
        return new HttpProxyHandler(this,Route.HTTP);
    }

}
