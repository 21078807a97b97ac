/*
 * Copies server response bytes to the WebSocket output through the inherited stream copier. Each
 * copied chunk is also fed to a parser for the server side, whose listener receives the decoded
 * messages.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxyEngine;
import com.xk72.proxy.server.ResponseStreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class ResponseWebSocketCopier extends ResponseStreamCopier {

	private final WebSocketMessageParser parser;

	public ResponseWebSocketCopier(final InputStream responseIn, final OutputStream webSocketOut, final AbstractProxyEngine engine, final ProxyEvent event, final WebSocketExtensionFactory[] webSocketExtensions) {
		super(responseIn, webSocketOut, engine, event);
		parser = new WebSocketMessageParser(WebSocketMessage.Source.SERVER, webSocketExtensions, new ResponseWebSocketListener(this, engine, event));
	}

	@Override
	protected final void onDataCopied(final byte[] buffer, final int read, final int len) {
		super.onDataCopied(buffer, read, len);
		// Uses read as the byte count, so the parser appends buffer[0..read) and keeps any partial
		// frame until later chunks arrive.
		parser.parse(buffer, read);
	}

}
