/*
 * Runs a SOCKS proxy that handles each connection with a SOCKSConnectionHandler and turns SSL
 * interception on at construction. The main method starts one on port 1080, or on the port given
 * as the first argument.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.server.ConnectionHandler;
import com.xk72.proxy.ssl.interception.SSLInterceptionManager;

import java.io.IOException;

import lombok.Setter;

public class SOCKSProxyServer extends SSLInterceptionManager {

    /**
     * These package-private settings are read directly by SOCKSConnectionHandler to choose between
     * the HTTP tunnel and direct forwarding.
     */
    @Setter boolean useHttpTunnel;
    @Setter boolean allowWebPorts;
    @Setter int[] tunnelPorts;
    @Setter int[] tunnelPortRanges;
    
    public SOCKSProxyServer() {
        setSslInterception(true);
    }

    public static void main(String[] args) throws IOException {
        int port = 1080;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        
        SOCKSProxyServer server = new SOCKSProxyServer();
        server.start(port);
        
        System.out.println("Started SOCKS proxy on " + port);
    }
    
    @Override
    protected final ConnectionHandler createRule() {
        // The server passes itself twice, once as the source of the routing settings and once as
        // the proxy server.
        return new SOCKSConnectionHandler(this, this);
    }
}
