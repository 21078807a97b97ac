/*
 * Finds the selected tab's component in the desktop's frame list and passes that position to the
 * desktop's setSelectedIndex.
 */
package com.solsavo.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Makes the tab the user picks the desktop's selected frame.
 */
final class TabChangeListener implements ChangeListener {

	private final TabbedDesktopPane pane;

	TabChangeListener(TabbedDesktopPane pane) {
		this.pane = pane;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		int index = pane.tabs.getSelectedIndex();
		// Skips -1, which means no tab is selected.
		if (index >= 0) {
			pane.setSelectedIndex(pane.getFrames().indexOf(pane.tabs.getComponentAt(index)));
		}
	}
}
