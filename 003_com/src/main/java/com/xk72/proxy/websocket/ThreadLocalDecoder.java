/*
 * Gives each thread its own UTF-8 decoder; CharsetDecoder instances must not be used concurrently.
 */
package com.xk72.proxy.websocket;

import java.nio.charset.CharsetDecoder;

final class ThreadLocalDecoder extends ThreadLocal<CharsetDecoder> {

	@Override
	protected final CharsetDecoder initialValue() {
		return WebSocketMessage.UTF_8.newDecoder();
	}

}
