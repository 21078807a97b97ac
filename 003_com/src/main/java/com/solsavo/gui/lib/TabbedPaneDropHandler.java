/*
 * Lets a drag hovering over a tab header select that tab, while refusing every drop.
 */
package com.solsavo.gui.lib;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Objects;

final class TabbedPaneDropHandler extends DropTargetAdapter {
	private TabbedDesktopPane pane;

	TabbedPaneDropHandler(TabbedDesktopPane pane) {
		this.pane = Objects.requireNonNull(pane);
	}

	@Override
	public final void dragOver(DropTargetDragEvent e) {
		// Every tab whose header bounds contain the pointer is selected in turn, so if bounds
		// overlap the last match wins.
		for (int i = 0; i < pane.tabs.getTabCount(); i++) {
			if (pane.tabs.getBoundsAt(i).contains(e.getLocation())) {
				pane.tabs.setSelectedIndex(i);
			}
		}
	}

	@Override
	public final void drop(DropTargetDropEvent e) {
		e.rejectDrop();
	}
}
