/*
 * Gives each thread its own decoder from WebSocketMessage.UTF8, created on first get.
 */
package com.xk72.proxy.websocket;

final class DecoderThreadLocal extends ThreadLocal {

	@Override
	protected final Object initialValue() {
		return WebSocketMessage.UTF8.newDecoder();
	}

}
