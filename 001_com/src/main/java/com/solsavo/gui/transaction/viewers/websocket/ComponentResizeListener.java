package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.xhtmlrenderer.render.Box;

/**
 * Clears the text selection of the panel when it is resized: the message boxes are laid out again,
 * so the selected area no longer covers the same text.
 */
final class ComponentResizeListener extends ComponentAdapter {
	private final SelectAwareXHTMLPanel panel;

	ComponentResizeListener(SelectAwareXHTMLPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		final Box root = panel.getRootBox();
		if (root != null) {
			panel.clearSelection(root, panel.getSharedContext().newRenderingContextInstance());
		}
	}
}
