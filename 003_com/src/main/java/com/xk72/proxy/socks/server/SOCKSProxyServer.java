/*
 * Runs a SOCKS proxy built on SslInterceptor that listens on port 1080 unless a port is given as
 * the first argument. It hands each context to a SocksServerHandler.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.server.ServerContext;
import com.xk72.proxy.ssl.intercept.SslInterceptor;

import java.io.IOException;

import lombok.Setter;

public class SOCKSProxyServer extends SslInterceptor {
    /**
     * Interception settings that SocksServerHandler reads to decide, per target port, whether to
     * intercept as HTTP.
     */
    @Setter
	boolean interceptEnabled;
    @Setter
	boolean interceptDefaultPorts;
    @Setter
	int[] interceptPorts;
    @Setter
	int[] interceptPortRanges;
	
	public SOCKSProxyServer() {
		setVerbose(true);
	}
	
	public static void main(String args[]) throws IOException {
		int port = 1080;
		if (args.length > 0)
			port = Integer.parseInt(args[0]);
		SOCKSProxyServer proxy = new SOCKSProxyServer();
		proxy.listen(port);
		System.out.println("Started SOCKS proxy on " + port);
	}

	@Override
	protected final ServerContext createContext() {
		return new SocksServerHandler(this, this);
	}

}
