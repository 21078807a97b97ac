/*
 * Answers a client's CONNECT once the remote socket is connected: unless the engine is
 * transparent, it writes a "200 Connection established" status with the event's protocol version
 * to the client, flushes it, and records it as the event's response header. Failure triggers no
 * action.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;

import java.net.Socket;

import lombok.SneakyThrows;

final class ConnectionEstablishedHandler implements ConnectionHandler {

	private ProxyEvent event;
	private ConnectionContext context;
	private ProxyHandler server;
	
	@Override
	@SneakyThrows
	public final void onConnected(Socket socket) {
		if (!this.server.engine.isTransparent()) {
			HttpFields connectionEstablishedHeader = new HttpFields();
			connectionEstablishedHeader.setResponseStatus(this.event.getProtocolVersion(), 200, "Connection established");
			com.xk72.proxy.io.HttpRequestWriter out;
			(out = this.context.client.getWriter()).writeFields(connectionEstablishedHeader, false);
			out.flush();
			this.event.setResponseHeader(connectionEstablishedHeader);
		}
	}

	@Override
	public final void onFailure() {
	}
	
	ConnectionEstablishedHandler(ProxyHandler server, ProxyEvent event, ConnectionContext context) {
		this.server = server;
		this.event = event;
		this.context = context;
	}
}
