/*
 * An SSL proxy server switched into forwarding mode at construction. Each new connection gets a
 * handler that tunnels on the forward route to `targetHost` and `targetPort` as they are when the
 * connection opens, with a callback that ignores connection events.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.server.ProtocolHandler;
import com.xk72.proxy.ssl.server.SSLProxyServer;
import com.xk72.proxy.tunnel.ForwardingProxyHandler;

import lombok.Setter;

public final class ForwardingProxyServer extends SSLProxyServer {
	
	@Setter
	private String targetHost;
	@Setter
	private int targetPort;
	
	private boolean throttled;
	
	public ForwardingProxyServer() {
		setForwarding(true);
	}
	
	@Override
	protected final ProtocolHandler newConnection() {
		boolean throttled = this.throttled;
		ProtocolHandler handler = new ForwardingProxyHandler(this, Route.FORWARD, new NoOpConnectionListener(this), null, targetHost, targetPort);
		return handler;
	}
	
}
