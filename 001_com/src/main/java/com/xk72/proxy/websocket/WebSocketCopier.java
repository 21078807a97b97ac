/*
 * Copies client-to-server WebSocket traffic like a request copier, then hands each copied block to
 * a message parser. That parser is tagged with the client source and the negotiated extensions.
 * Parsed messages and resets reach the engine through the request listener.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxyEngine;
import com.xk72.proxy.server.RequestStreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WebSocketCopier extends RequestStreamCopier {

	/**
	 * Shared with the request listener, which logs through this logger. Its name differs from this
	 * class's name.
	 */
	static final Logger log = LoggerFactory.getLogger("com.xk72.proxy.websocket.RequestWebSocketCopier");

	private final WebSocketMessageParser messageCopier;

	public WebSocketCopier(InputStream aInputStream, OutputStream aOutputStream, AbstractProxyEngine aProxyConnection, ProxyEvent aEvent, WebSocketExtensionFactory[] aExtensions) {
		super(aInputStream, aOutputStream, aProxyConnection, aEvent);

		messageCopier = new WebSocketMessageParser(WebSocketMessage$Source.CLIENT, aExtensions, new RequestWebSocketListener(this, aProxyConnection, aEvent));
	}

	@Override
	protected final void onDataCopied(byte[] aBuffer, int aOffset, int aLength) {
		super.onDataCopied(aBuffer, aOffset, aLength);

		messageCopier.parse(aBuffer, aOffset);
	}

}
