package com.solsavo.gui.lib.table;

import javax.swing.table.TableColumnModel;

/**
 * Applies column states another table with the same states changed to this table.
 */
final class ColumnStatesHandler implements ColumnModelListener {

	private final MemoryJTable table;

	ColumnStatesHandler(MemoryJTable table) {
		this.table = table;
	}

	@Override
	public void columnsChanged(TableColumnModel tableColumnModel) {
		// the table that made the change already shows it
		if (tableColumnModel != table.getColumnModel() && table.columnStates != null) {
			table.applyColumnStates(table.columnStates);
		}
	}
}
