/*
 * Swing action that asks the owning viewer's search panel for the next match, reaching the
 * package-private searchPanel field through the viewer stored as owner.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*package*/ class FindNextAction extends AbstractAction {
	final AbstractScrollPaneTransactionViewer owner;

	FindNextAction(AbstractScrollPaneTransactionViewer viewer, String name) {
		super(name);
		owner = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.searchPanel.findNext();
	}
}
