/*
 * Supplies resource streams to the renderer, serving one URI prefix from the classpath and passing
 * every other URI to the default user agent.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.io.InputStream;

import org.xhtmlrenderer.swing.NaiveUserAgent;

final class LocalResourceUserAgent extends NaiveUserAgent {
	private WebSocketMessagesPanel owner;

	LocalResourceUserAgent(WebSocketMessagesPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final InputStream resolveAndOpenStream(final String uri) {
		if (uri.startsWith("resource://local/")) {
			return WebSocketMessagesPanel.class.getResourceAsStream(uri.substring("resource://local/".length()));
		} else {
			return super.resolveAndOpenStream(uri);
		}
	}
}
