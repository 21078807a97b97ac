/*
 * Keeps the Add button and the filter field enabled exactly while the table is enabled, and
 * rechecks the Remove button through BaseTableHelper.updateRemoveButton on every property change.
 */
package com.solsavo.gui.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Follows the table's "enabled" state with the helper's Add button, Remove button and filter field.
 */
final class TableStateListener implements PropertyChangeListener {

	private final JButton addButton;
	private final JButton removeButton;
	private final JTable table;
	private final JTextField filterField;

	TableStateListener(JButton addButton, JButton removeButton, JTable table, JTextField filterField) {
		this.addButton = addButton;
		this.removeButton = removeButton;
		this.table = table;
		this.filterField = filterField;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// The event is not examined; the table's current state is read each time, so repeated or
		// unrelated events just apply the same state again.
		addButton.setEnabled(table.isEnabled());
		filterField.setEnabled(table.isEnabled());
		BaseTableHelper.updateRemoveButton(removeButton, table);
	}
}
