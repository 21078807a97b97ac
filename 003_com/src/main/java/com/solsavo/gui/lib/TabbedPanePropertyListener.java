/*
 * Turns a frame's closed property change into a call to the desktop's removeFrame, casting the
 * event source to a desktop frame.
 */
package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Takes a frame out of the desktop once it has closed.
 */
final class TabbedPanePropertyListener implements PropertyChangeListener {

	private final TabbedDesktopPane pane;

	TabbedPanePropertyListener(TabbedDesktopPane pane) {
		this.pane = pane;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Ignores other properties, a false new value, and any source not among the desktop's
		// frames.
		if ("closed".equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue()) && pane.getFrames().contains(e.getSource())) {
			pane.removeFrame((DesktopFrame) e.getSource());
		}
	}
}
