package com.xk72.proxy.server;

import com.xk72.proxy.FallbackBindSocket;
import com.xk72.proxy.socks.SocksClient;

import java.io.IOException;
import java.net.InetAddress;

/**
 * SOCKS client whose connection to the SOCKS proxy is opened by the proxy server, so that it is
 * throttled like every direct connection.
 */
final class ServerSocksClient extends SocksClient {

    private final AbstractProxy server;

    ServerSocksClient(final AbstractProxy server, final InetAddress proxyAddress, final int proxyPort) {
        super(proxyAddress, proxyPort);
        this.server = server;
    }

    @Override
    protected FallbackBindSocket createConnection(final String socketKey, final InetAddress address, final String host, final int port) throws IOException {
        return server.connectDirect(socketKey, address, host, port);
    }
}
