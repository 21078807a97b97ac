/*
 * Passes messages parsed from the client side of a WebSocket to the proxy engine as request
 * messages, and reports a parser reset as aborted parsing. Engine failures are logged through the
 * copier's logger and not rethrown, so parsing carries on.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.AbstractProxyEngine;

final class RequestWebSocketListener implements WebSocketMessageListener {

	private WebSocketCopier owner;
	private AbstractProxyEngine proxyConnection;
	private ProxyEvent event;

	RequestWebSocketListener(WebSocketCopier aOwner, AbstractProxyEngine aProxyConnection, ProxyEvent aEvent) {
		owner = aOwner;
		proxyConnection = aProxyConnection;
		event = aEvent;
	}

	@Override
	public final void onMessage(WebSocketMessage aMessage) {
		try {
			proxyConnection.fireRequestWebSocketMessage(event, aMessage);
		} catch (ProxyException ex) {
			WebSocketCopier.log.warn(ex.toString(), ex);
		}
	}

	@Override
	public final void onReset() {
		try {
			proxyConnection.fireRequestWebSocketParsingAborted(event);
		} catch (ProxyException ex) {
			WebSocketCopier.log.warn(ex.toString(), ex);
		}
	}

}
