package com.xk72.proxy.forwarding;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.http.ConnectionHandler;
import com.xk72.proxy.server.ServerContext;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.tunnel.ForwardingProxyHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import lombok.Setter;

/**
 * Port forwarding over TCP: every connection accepted on the local address is relayed to a fixed
 * remote host and port, and recorded as a tunnel.
 */
public class TcpForwardingProxyServer extends SocketProxyServer {

	/** Nothing is answered to the client when the remote connection opens or fails. */
	private static final ConnectionHandler NO_REPLY = new ConnectionHandler() {
		@Override
		public void handle(Socket socket) {
		}

		@Override
		public void finish() {
		}
	};

	@Setter
	private String remoteHost;
	@Setter
	private int remotePort;

	/**
	 * Starts listening on the address connections are forwarded from.
	 */
	public final void setLocalAddress(final InetSocketAddress localAddress) throws IOException {
		bind(localAddress);
	}

	@Override
	protected ServerContext createContext() {
		// The remote address is resolved when each connection opens.
		return new ForwardingProxyHandler(this, Route.FORWARD, NO_REPLY, null, remoteHost, remotePort);
	}
}
