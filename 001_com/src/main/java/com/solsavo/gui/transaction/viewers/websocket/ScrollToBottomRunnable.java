package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.Rectangle;

final class ScrollToBottomRunnable implements Runnable {
	private WebSocketMessagesPanel owner;

	ScrollToBottomRunnable(WebSocketMessagesPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// try to force some scroll action for the panel
		this.owner.htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
	}
}
