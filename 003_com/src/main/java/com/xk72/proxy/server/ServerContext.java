/*
 * Stream handler base that keeps the server it was created for. SocketProxyServer.createContext
 * builds one for each accepted socket.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.StreamHandler;

public abstract class ServerContext implements StreamHandler {

    public SocketProxyServer server;

    public ServerContext(final SocketProxyServer server) {
        this.server = server;
    }
}
