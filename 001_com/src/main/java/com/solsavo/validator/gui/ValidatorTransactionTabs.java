package com.solsavo.validator.gui;

import com.solsavo.gui.transaction.tabs.AbstractViewerTabs;

import javax.swing.JTabbedPane;

final class ValidatorTransactionTabs extends AbstractViewerTabs {
	private ValidatorTransactionViewFrame viewer;

	ValidatorTransactionTabs(ValidatorTransactionViewFrame viewer, JTabbedPane tabbedPane) {
		super(tabbedPane);
		this.viewer = viewer;
	}

	@Override
	protected final void onViewersChanged() {
		// Forwards changes to the viewer list so the frame can rebuild its tabs. The first call
		// comes from the AbstractViewerTabs constructor, before viewer is set.
		if(viewer != null)
			viewer.refresh();
	}
}
