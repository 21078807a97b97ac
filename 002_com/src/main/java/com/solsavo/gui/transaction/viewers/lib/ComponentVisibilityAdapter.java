/*
 * Enables the find-next and find-previous actions while the listened-to component is shown and
 * disables them when it is hidden; the viewer argument is only checked for null and not kept.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

final class ComponentVisibilityAdapter extends ComponentAdapter {
	private AbstractAction findNext;
	private AbstractAction findPrevious;

	ComponentVisibilityAdapter(AbstractScrollPaneTransactionViewer<?> viewer, AbstractAction findNext, AbstractAction findPrevious) {
		this.findNext = findNext;
		this.findPrevious = findPrevious;
		Objects.requireNonNull(viewer);
	}
	
	@Override
	public final void componentShown(ComponentEvent e) {
		this.findNext.setEnabled(true);
		this.findPrevious.setEnabled(true);
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
		this.findNext.setEnabled(false);
		this.findPrevious.setEnabled(false);
	}
}
