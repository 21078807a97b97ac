/*
 * Swing action that asks the owning viewer's search panel for the previous match, reaching the
 * package-private searchPanel field through the viewer stored as owner.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*package*/ class FindPreviousAction extends AbstractAction {
	final AbstractScrollPaneTransactionViewer owner;

	FindPreviousAction(AbstractScrollPaneTransactionViewer viewer, String name) {
		super(name);
		owner = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.searchPanel.findPrevious();
	}
}
