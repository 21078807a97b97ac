/*
 * Forwards WebSocket messages parsed from the server side of a connection to the proxy's
 * response-side listeners, tagged with the connection's event, and reports parse aborts the same
 * way.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.AbstractProxy;

final class ServerMessageListener implements MessageListener {

	private AbstractProxy	target;
	private ProxyEvent		event;

	ServerMessageListener(ResponseWebSocketCopier copier, AbstractProxy target, ProxyEvent event) {
		this.target = target;
		this.event = event;
	}

	@Override
	public final void onMessage(WebSocketMessage message) {
		try {
			this.target.fireResponseWebSocketMessage(this.event, message);
		} catch (ProxyException e) {
			// Listener failures are only logged, so they never reach the frame parser that calls
			// this.
			ResponseWebSocketCopier.log.warn(e.toString(), e);
		}
	}

	@Override
	public final void onClose() {
		try {
			this.target.fireResponseWebSocketParsingAborted(this.event);
		} catch (ProxyException e) {
			ResponseWebSocketCopier.log.warn(e.toString(), e);
		}
	}

}
