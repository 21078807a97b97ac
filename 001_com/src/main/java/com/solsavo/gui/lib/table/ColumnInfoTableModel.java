/*
 * Table model that also supplies initial column positions and full column names.
 */
package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;

public interface ColumnInfoTableModel extends TableModel {
	int[] getInitialPositions();

	String getColumnFullName(final int columnIndex);
}
