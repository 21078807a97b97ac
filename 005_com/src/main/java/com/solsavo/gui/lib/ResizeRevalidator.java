/*
 * On each resize, has the text area adjust its size, then validates its root pane to lay it out
 * again.
 */
package com.solsavo.gui.lib;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeRevalidator extends ComponentAdapter {

	private ScrollableTextArea area;

	ResizeRevalidator(ScrollableTextArea area) {
		this.area = area;
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		area.adjustSize();
		area.getRootPane().validate();
	}

}
