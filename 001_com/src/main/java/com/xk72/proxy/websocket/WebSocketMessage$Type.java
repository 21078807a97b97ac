/*
 * Kinds of WebSocket message, each with a display label and a flag marking control kinds. Lombok
 * generates the getters, and the one-argument constructor marks a kind as not control.
 */
package com.xk72.proxy.websocket;

import lombok.Getter;

@Getter
public enum WebSocketMessage$Type {

	TEXT("Text"),
	BINARY("Binary"),
	ENCODED_TEXT("Encoded Text"),
	ENCODED_BINARY("Encoded Binary"),
	PING("Ping", true),
	PONG("Pong", true),
	CLOSE("Close", true),
	UNKNOWN_CONTROL("Unknown Control", true),
	UNKNOWN("Unknown");

	private final String displayName;
	private final boolean control;

	WebSocketMessage$Type(String aDisplayName) {
		this(aDisplayName, false);
	}

	WebSocketMessage$Type(String aDisplayName, boolean aControl) {
		displayName = aDisplayName;
		control = aControl;
	}

}
