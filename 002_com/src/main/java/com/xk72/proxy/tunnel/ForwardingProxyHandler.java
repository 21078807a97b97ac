/*
 * Handles one forwarded client connection as a raw socket tunnel to a fixed target. It creates a
 * connection record and an event labelled as a CONNECT over protocol "socket", then runs the
 * transaction that connects the remote side and relays bytes. Failures are recorded on the event.
 * The closed notification runs in a finally block after the client session is closed, so it
 * follows the opened notification even when the transaction fails.
 */
package com.xk72.proxy.tunnel;

import com.xk72.proxy.ClientSession;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ConnectCallback;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.ParsedRequest;
import com.xk72.proxy.http.TransactionState;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.ssl.SSLProxyHandler;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class ForwardingProxyHandler extends SSLProxyHandler {
	
	private final Route route;
	private final ConnectCallback connectionHandler;
	private final InetAddress targetAddress;
	private final String targetHost;
	private final int targetPort;

	public ForwardingProxyHandler(ProxyContext context, Route route, ConnectCallback connectionHandler, InetAddress targetAddress, String targetHost, int targetPort) {
		super(context, route);
		this.route = route;
		this.connectionHandler = connectionHandler;
		this.targetAddress = targetAddress;
		this.targetHost = targetHost;
		this.targetPort = targetPort;
	}

	@Override
	public final void handleConnection(final ClientSession session) {
		// The connection starts with no remote side; `handleRemote` adds one through
		// `connectRemote`.
		final TransactionState TransactionState = new TransactionState(new Connection(context, null, session, route, null));
		
		TransactionState.session = session;
		TransactionState.event = new ProxyEvent(this.context);

		context.connectionOpened(TransactionState.connection);
		
		try {
			TransactionState.event.initWithClientConnection(TransactionState.connection, session);
			TransactionState.event.setStartTime(new Date());
			context.eventStarted(TransactionState.event);

			TransactionState.event.setMethod("CONNECT");
			TransactionState.event.setProtocol("socket");
			TransactionState.event.setPort(targetPort);
			// Host choice follows this order: the configured name, then "localhost" for a loopback
			// address, then the address's host name marked as raw.
			if (this.targetHost != null) {
				TransactionState.event.setHost(targetHost);
			} else if (targetAddress.isLoopbackAddress()) {
				TransactionState.event.setHost("localhost");
			} else {
				TransactionState.event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
				TransactionState.event.setHost(targetAddress.getHostName());
			}
			// The remote address is recorded only when a fixed address was given.
			if (targetAddress != null) {
				TransactionState.event.setRemoteAddress(targetAddress);
			}

			try {
				runTransaction(TransactionState, this::handleRemote);
			} catch (Exception e) {
				// Keeps an end time set earlier by the transaction, and only fills one in if none
				// exists.
				TransactionState.event.setTransactionEndIfUnset(new Date());
				TransactionState.event.setException(e);
				context.eventFailed(TransactionState.event);
			}
		} finally {
			try {
				session.close();
			} catch (IOException ignore) {
			}
			// Runs whether or not the transaction succeeded, before listeners hear of the close.
			TransactionState.connection.ensureType();
			context.connectionClosed(TransactionState.connection);
		}
	}

    private Void handleRemote(TransactionState TransactionState) {
		ConnectRemoteConnection remote;
		// A null remote means the connection could not be made: nothing is relayed and no handlers
		// are closed.
		if ((remote = connectRemote(TransactionState, connectionHandler)) != null) {
			try {
				relay(remote, TransactionState);
			} finally {
				try {
					TransactionState.connection.closeHandlers();
				} catch (SocketException e) {
					// A socket already closed during the relay is expected here and not logged.
					if (!"Socket is closed".equals(e.getMessage())) {
						log.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
					}
				} catch (IOException e) {
					log.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
				}
			}
		}
		return null;
	}

	@Override
	public final ParsedRequest parseRequest(ProxyEvent context, ClientSession clientSession) {
		final int originalTimeout = clientSession.getTimeout();
		try {
			// The short timeout of 256 bounds how long parsing waits for a request. End of stream
			// yields an empty `ParsedRequest`, and the caller's timeout is restored in every case.
			clientSession.setTimeout(256);
			return super.parseRequest(context, clientSession);
		} catch (EOFException e) {
			return new ParsedRequest();
		} finally {
			clientSession.setTimeout(originalTimeout);
		}
	}

}
