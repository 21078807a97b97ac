/*
 * Swing action that advances the viewer's finder to the next match; the finder is read from the
 * viewer each time the action fires.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class FindNextAction extends AbstractAction {
	final AbstractScrollPaneTransactionViewer viewer;

	FindNextAction(AbstractScrollPaneTransactionViewer viewer, String name) {
		super(name);
		this.viewer = Objects.requireNonNull(viewer);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		viewer.finder.findNext();
	}
}
