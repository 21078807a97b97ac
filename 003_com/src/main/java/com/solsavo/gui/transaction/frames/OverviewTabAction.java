/*
 * An action with a caller-chosen title that selects the overview panel's tab in a
 * TransactionViewFrame's tabbed pane.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class OverviewTabAction extends AbstractAction {
	final TransactionViewFrame frame;
	
	OverviewTabAction(final TransactionViewFrame frame, final String title) {
		super(title);
		Objects.requireNonNull(frame);
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		// setSelectedComponent throws IllegalArgumentException if that component is not in the
		// pane.
		frame.tabbedPane.setSelectedComponent(frame.overviewPanel.getComponent());
	}
}
