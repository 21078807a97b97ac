package com.solsavo.gui.transaction.viewers.websocket;

import java.io.InputStream;

import org.xhtmlrenderer.swing.NaiveUserAgent;

final class LocalResourceUserAgent extends NaiveUserAgent {
	private WebSocketPanel owner;

	LocalResourceUserAgent(WebSocketPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final InputStream resolveAndOpenStream(final String uri) {
		if (uri.startsWith("resource://local/")) {
			return WebSocketPanel.class.getResourceAsStream(uri.substring("resource://local/".length()));
		} else {
			return super.resolveAndOpenStream(uri);
		}
	}
}
