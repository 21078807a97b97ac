package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the viewer of the tab the user selects. Selections made while the tabs are rebuilt are
 * left to rebuildTabs. A user's choice ends automatic selection, and when the active viewer
 * refuses to be left (unsaved or invalid edits), its tab is selected again.
 */
final class TabSelectionListener implements ChangeListener {
	private final TransactionViewerTabs tabs;

	TabSelectionListener(TransactionViewerTabs tabs) {
		this.tabs = tabs;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (tabs.refreshing || tabs.exchange == null) {
			return;
		}
		tabs.autoSelecting = false;
		TransactionViewer shown = tabs.showViewer(tabs.exchange, tabs.side);
		if (shown != null && shown.getComponent() != tabs.tabbedPane.getSelectedComponent()) {
			tabs.tabbedPane.setSelectedComponent(shown.getComponent());
		}
	}
}
