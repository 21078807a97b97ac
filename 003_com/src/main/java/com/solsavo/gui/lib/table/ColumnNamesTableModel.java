package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;

/**
 * Table model that also reports the starting column order and the full column names.
 */
public interface ColumnNamesTableModel extends TableModel {
	/** @return the initial positions of the columns. */
	int[] getInitialPositions();

	String getColumnFullName(int columnIndex);
}
