package com.solsavo.gui.helper;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Keeps the table helper's Remove button enabled only while the selected rows can be removed.
 */
final class RemoveButtonModelListener implements TableModelListener {

	private final JButton removeButton;
	private final JTable table;

	RemoveButtonModelListener(JButton removeButton, JTable table) {
		this.removeButton = removeButton;
		this.table = table;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		BaseTableHelper.updateRemoveButton(removeButton, table);
	}
}
