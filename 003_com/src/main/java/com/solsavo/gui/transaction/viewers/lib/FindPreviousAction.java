/*
 * Swing action that moves the viewer's finder back to the previous match; the finder is read from
 * the viewer each time the action fires.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class FindPreviousAction extends AbstractAction {
	final AbstractScrollPaneTransactionViewer viewer;

	FindPreviousAction(AbstractScrollPaneTransactionViewer viewer, String name) {
		super(name);
		this.viewer = Objects.requireNonNull(viewer);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		viewer.finder.findPrevious();
	}
}
