/*
 * Holds lookup tables that turn enum constants into fixed case numbers: a switch indexes an array
 * with the constant's ordinal and branches on the stored number. Both arrays are sized to the
 * enum's values() length, so every ordinal is in range, and slots never assigned stay 0. The
 * static initializer fills the WebSocketMessage.Type table first, then creates and fills the
 * ProxyEventStatus table.
 */
package com.xk72.charles.model;

import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.websocket.WebSocketMessage;

final/* synthetic */class ProxyStatusSwitchMap {

	/**
	 * Assigned only inside the static initializer; it maps ProxyEventStatus ordinals to 1 through
	 * 15, for example BLOCKED to 15.
	 */
	private static int[] proxyStatusOrdinals;
	/**
	 * Example: a switch on WebSocketMessage.Type.PING reads the slot at PING's ordinal and finds
	 * 2, while a constant added to the enum later finds 0 and falls to the default branch.
	 */
	static final int[] $SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type = new int[WebSocketMessage.Type.values().length];

	static {
		// Each assignment is guarded on its own: if a named constant is absent from the enum at
		// run time, the lookup throws NoSuchFieldError, that one slot stays 0, and the rest are
		// still filled.
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.CLOSE.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.PING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.PONG.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.UNKNOWN_CONTROL.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.BINARY.ordinal()] = 5;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.TEXT.ordinal()] = 6;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.ENCODED_BINARY.ordinal()] = 7;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.ENCODED_TEXT.ordinal()] = 8;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$websocket$WebSocketMessage$Type[WebSocketMessage.Type.UNKNOWN.ordinal()] = 9;
		} catch (final NoSuchFieldError e) {
		}
		// Created here rather than at its declaration, after the WebSocket table, using the
		// current ProxyEventStatus constant count.
		proxyStatusOrdinals = new int[ProxyEventStatus.values().length];
		try {
			proxyStatusOrdinals[ProxyEventStatus.BEFORE.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVED_REQUEST_FIRST_LINE.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVED_REQUEST_URL.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVED_REQUEST_HEADER.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RESOLVING.ordinal()] = 5;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.CONNECTING.ordinal()] = 6;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.CONNECTED.ordinal()] = 7;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVING_REQUEST_BODY.ordinal()] = 8;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVED_REQUEST_BODY.ordinal()] = 9;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVED_RESPONSE_HEADER.ordinal()] = 10;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVING_RESPONSE_BODY.ordinal()] = 11;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.RECEIVED_RESPONSE_BODY.ordinal()] = 12;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.COMPLETE.ordinal()] = 13;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.EXCEPTION.ordinal()] = 14;
		} catch (final NoSuchFieldError e) {
		}
		try {
			proxyStatusOrdinals[ProxyEventStatus.BLOCKED.ordinal()] = 15;
		} catch (final NoSuchFieldError e) {
		}
	}
}
