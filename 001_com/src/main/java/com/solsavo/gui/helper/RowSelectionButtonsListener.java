/*
 * Refreshes the Up and Down buttons through AddRemoveUpDownTableHelper.updateButtons each time the
 * row selection changes, but only while the table is enabled.
 */
package com.solsavo.gui.helper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Enables the Up and Down buttons for the selected rows.
 */
final class RowSelectionButtonsListener implements ListSelectionListener {

	private final JTable table;
	private final JButton upButton;
	private final JButton downButton;

	RowSelectionButtonsListener(JTable table, JButton upButton, JButton downButton) {
		this.table = table;
		this.upButton = upButton;
		this.downButton = downButton;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// A disabled table turns both buttons off whatever is selected, so rows cannot be moved
		// until the table is enabled again.
		if (table.isEnabled()) {
			AddRemoveUpDownTableHelper.updateButtons(table, upButton, downButton);
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
	}
}
