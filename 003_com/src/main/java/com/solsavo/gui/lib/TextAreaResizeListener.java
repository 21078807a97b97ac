package com.solsavo.gui.lib;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Refits the scroll pane's preferred height when its text area changes size.
 */
final class TextAreaResizeListener extends ComponentAdapter {

	private final ScrollableTextArea scrollPane;

	TextAreaResizeListener(ScrollableTextArea scrollPane) {
		this.scrollPane = scrollPane;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		scrollPane.updatePreferredSize();
	}
}
