/*
 * Does the same job as RowSelectionButtonsListener, but on a property change of the table: the Up
 * and Down buttons are recomputed from the selection or switched off.
 */
package com.solsavo.gui.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Updates the Up and Down buttons when the table is enabled or disabled.
 */
final class TableEnabledButtonsListener implements PropertyChangeListener {

	private final JTable table;
	private final JButton upButton;
	private final JButton downButton;

	TableEnabledButtonsListener(JTable table, JButton upButton, JButton downButton) {
		this.table = table;
		this.upButton = upButton;
		this.downButton = downButton;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// The event's old and new values are ignored and isEnabled() is read instead, so the
		// result is the same whichever property fired.
		if (table.isEnabled()) {
			AddRemoveUpDownTableHelper.updateButtons(table, upButton, downButton);
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
	}
}
