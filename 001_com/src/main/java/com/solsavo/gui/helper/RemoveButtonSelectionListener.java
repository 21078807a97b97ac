package com.solsavo.gui.helper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Keeps the table helper's Remove button enabled only while the selected rows can be removed.
 */
final class RemoveButtonSelectionListener implements ListSelectionListener {

	private final JButton removeButton;
	private final JTable table;

	RemoveButtonSelectionListener(JButton removeButton, JTable table) {
		this.removeButton = removeButton;
		this.table = table;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		BaseTableHelper.updateRemoveButton(removeButton, table);
	}
}
