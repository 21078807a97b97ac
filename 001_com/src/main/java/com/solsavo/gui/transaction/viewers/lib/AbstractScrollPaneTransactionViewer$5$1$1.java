package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The global Find action while a searchable viewer has the focus: opens the viewer's find panel.
 */
final class AbstractScrollPaneTransactionViewer$5$1$1 extends AbstractAction {
	private final FindActionFocusListener owner;

	AbstractScrollPaneTransactionViewer$5$1$1(FindActionFocusListener owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.owner.owner.showFindPanel();
	}
}
