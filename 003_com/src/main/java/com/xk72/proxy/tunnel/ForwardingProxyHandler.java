/*
 * Handles a socket forwarded to the proxy for a set host and port. It builds a connection context
 * and a ProxyEvent that describes a CONNECT, then hands the endpoint to the inherited SSL handling
 * with handleRequest as the callback. handleRequest negotiates a remote connection through the
 * connector and pipes the tunnel. The server hears of the new connection, the event start and any
 * block; once the try is entered, the endpoint is closed and termination is reported in the
 * finally block.
 */
package com.xk72.proxy.tunnel;

import com.xk72.proxy.Connection;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.ConnectionContext;
import com.xk72.proxy.http.ConnectionHandler;
import com.xk72.proxy.http.ProxyRuleConfig;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class ForwardingProxyHandler extends SSLHttpProxyHandler {

	private final Route route;
	private final InetAddress remoteAddress;
	private final String host;

	private final int port;

	private final ConnectionHandler connector;

	public ForwardingProxyHandler(
			final SocketProxyServer server,
			final Route route,
			final ConnectionHandler connector,
			final InetAddress remoteAddress,
			final String host,
			final int port) {
		super(server, route);
		this.route = route;
		this.connector = connector;
		this.remoteAddress = remoteAddress;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void handle(final Endpoint endpoint) {
		final ConnectionContext context = new ConnectionContext(new Connection(server, null, endpoint, route, null));
		context.handler = endpoint;
		context.event = new ProxyEvent(server);
		server.fireConnectionEstablished(context.connection);

		try {
			context.event.initWithClientConnection(context.connection, endpoint);
			context.event.setStartTime(new Date());
			server.onStart(context.event);
			context.event.setMethod("CONNECT");
			context.event.setProtocol("socket");
			context.event.setPort(port);
			// A configured host wins. Otherwise a loopback address becomes localhost, and any
			// other address uses its reverse-resolved name, with the event marked so later code
			// treats the host as raw. When host is null, remoteAddress must not be null, because
			// isLoopbackAddress is called on it first.
			if (host != null) {
				context.event.setHost(host);
			} else if (remoteAddress.isLoopbackAddress()) {
				context.event.setHost("localhost");
			} else {
				context.event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
				context.event.setHost(remoteAddress.getHostName());
			}
			if (remoteAddress != null) {
				context.event.setRemoteAddress(remoteAddress);
			}
			try {
				// Any failure from the SSL handling or the tunnel is recorded on the event, with
				// the end time set only if still unset, and is reported as a block instead of
				// being rethrown.
				proxyWithSsl(context, this::handleRequest);
			} catch (final Exception t) {
				context.event.setTransactionEndIfUnset(new Date());
				context.event.setException(t);
				server.onBlock(context.event);
			}
		} finally {
			try {
				endpoint.close();
			} catch (final IOException e1) {
				;
			}
			context.connection.ensureType();
			server.fireConnectionTerminated(context.connection);
		}
	}

	@SneakyThrows
	private Void handleRequest(final ConnectionContext context) {
		final ConnectRemoteConnection remoteConnection = negotiateConnect(context, connector);
		if (remoteConnection != null) {
			try {
				pipeTunnel(remoteConnection, context);
			} finally {
				try {
					// Handlers are closed even when piping throws. A SocketException saying the
					// socket is already closed is expected here and is not logged.
					context.connection.closeHandlers();
				} catch (final SocketException e) {
					if (!"Socket is closed".equals(e.getMessage())) {
						log.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
					}
				} catch (final IOException e) {
					log.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
				}
			}
		}
		return null;
	}

	/**
	 * An EOF while reading the connect data yields an empty ProxyRuleConfig instead of an error.
	 */
	@Override
	public final ProxyRuleConfig readConnectData(final ProxyEvent event, final Endpoint endpoint) throws IOException {
		// temporarily lowered to 256 while reading, restored afterwards
		final int mtuSize = endpoint.getPort();
		try {
			endpoint.setPort(256);
			return super.readConnectData(event, endpoint);
		} catch (final EOFException e) {
			return new ProxyRuleConfig();
		} finally {
			endpoint.setPort(mtuSize);
		}
	}
}
