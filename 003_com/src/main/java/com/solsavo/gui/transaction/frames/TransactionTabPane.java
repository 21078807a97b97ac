/*
 * Ties a tab controller for the given tabbed pane to a TransactionViewFrame, answering
 * revertAndRefresh by reapplying that frame's current model.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.transaction.ghti.TransactionTabsController;

import java.util.Objects;

import javax.swing.JTabbedPane;

final class TransactionTabPane extends TransactionTabsController {
	private TransactionViewFrame frame;
	
	TransactionTabPane(TransactionViewFrame owner, JTabbedPane source) {
		super(source);
		Objects.requireNonNull(owner);
		this.frame = owner;
	}

	@Override
	protected final void revertAndRefresh() {
		frame.reapplyModel();
	}
}
