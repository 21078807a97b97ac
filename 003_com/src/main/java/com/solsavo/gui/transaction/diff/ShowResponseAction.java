/*
 * Action that brings the frame's active response pane to the front of its tabbed pane.
 */
package com.solsavo.gui.transaction.diff;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ShowResponseAction extends AbstractAction {
	
	final TransactionDiffViewFrame frame;

	ShowResponseAction(TransactionDiffViewFrame frame, String name) {
		super(name);
		this.frame = Objects.requireNonNull(frame);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The pane is looked up on each action, not at construction.
		frame.tabbedPane.setSelectedComponent(frame.diffTableController.getActiveResponsePane().getComponent());
	}
}
