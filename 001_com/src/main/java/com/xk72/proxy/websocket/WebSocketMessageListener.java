/*
 * Receives each parsed WebSocket message, and one reset when parsing fails and stops.
 */
package com.xk72.proxy.websocket;

public interface WebSocketMessageListener {

	void onMessage(final WebSocketMessage message);

	void onReset();

}
