/*
 * Enables both actions when the watched component is shown and disables both when it is hidden,
 * keeping them usable only while it is visible.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * Listener that alters the enabledness of associated actions on visibility
 */
final class ComponentVisibilityListener extends ComponentAdapter {

	private AbstractAction secondaryAction;
	private AbstractAction primaryAction;

	ComponentVisibilityListener(AbstractScrollPaneTransactionViewer owner, AbstractAction primaryAction,
			AbstractAction secondaryAction) {
		this.primaryAction = primaryAction;
		this.secondaryAction = secondaryAction;
		// The owner is checked for null but not stored.
		Objects.requireNonNull(owner);
	}

	@Override
	public final void componentShown(ComponentEvent e) {
		primaryAction.setEnabled(true);
		secondaryAction.setEnabled(true);
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
		primaryAction.setEnabled(false);
		secondaryAction.setEnabled(false);
	}

}
