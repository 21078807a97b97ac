/*
 * Copies client-to-server bytes like its parent copier and also feeds each chunk into a
 * client-side frame parser. That parser's listener reports complete WebSocket messages on the
 * request side.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.server.RequestCopier;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestWebSocketCopier extends RequestCopier {

	/**
	 * Package-visible so that the client message listener logs under this logger.
	 */
	static final Logger logger = LoggerFactory.getLogger("com.xk72.proxy.websocket.RequestWebSocketCopier");

	private final WebSocketFrameParser frameParser;

	public RequestWebSocketCopier(InputStream in0, OutputStream out0, AbstractProxy target0, ProxyEvent event0, ExtensionCodecs[] extensions) {
		super(in0, out0, target0, event0);

		this.frameParser = new WebSocketFrameParser(WebSocketMessage.Source.CLIENT, extensions, new ClientMessageListener(this, target0, event0));
	}

	@Override
	protected final void onData(byte[] buf, int len, int max) {
		// Data is passed on before parsing. On malformed input the parser stops itself and does
		// not affect the copy.
		super.onData(buf, len, max);
		this.frameParser.feed(buf, len);
	}

}
