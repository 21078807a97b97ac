/*
 * Passes messages parsed from the server side of a WebSocket to the proxy engine as response
 * messages, and reports a parser reset as aborted parsing. Engine failures are logged through this
 * class's own Lombok-generated logger and swallowed, so parsing carries on.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.AbstractProxyEngine;

import lombok.extern.slf4j.Slf4j;

@Slf4j
final class ResponseWebSocketListener implements WebSocketMessageListener {

	private ResponseWebSocketCopier owner;
	private AbstractProxyEngine proxyConnection;
	private ProxyEvent event;

	ResponseWebSocketListener(ResponseWebSocketCopier aOwner, AbstractProxyEngine aProxyConnection, ProxyEvent aEvent) {
		owner = aOwner;
		proxyConnection = aProxyConnection;
		event = aEvent;
	}

	@Override
	public final void onMessage(WebSocketMessage aMessage) {
		try {
			proxyConnection.fireResponseWebSocketMessage(event, aMessage);
		} catch (ProxyException ex) {
			log.warn(ex.toString(), ex);
		}
	}

	@Override
	public final void onReset() {
		try {
			proxyConnection.fireResponseWebSocketParsingAborted(event);
		} catch (ProxyException ex) {
			log.warn(ex.toString(), ex);
		}
	}

}
