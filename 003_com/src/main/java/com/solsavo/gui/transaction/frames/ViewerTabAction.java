/*
 * An action with a caller-chosen title that selects the tab of the viewer panel's content type
 * component in a TransactionViewFrame.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ViewerTabAction extends AbstractAction {
	final TransactionViewFrame frame;
	
	ViewerTabAction(final TransactionViewFrame frame, final String title) {
		super(title);
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// setSelectedComponent throws IllegalArgumentException if that component is not in the
		// pane.
		frame.tabbedPane.setSelectedComponent(frame.viewerPanel.getContentType().getComponent());
	}
}
