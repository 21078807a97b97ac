/*
 * Callback receiving the column model when column states report a change.
 */
package com.solsavo.gui.lib.table;

import javax.swing.table.TableColumnModel;

public interface ColumnModelListener {
	void columnsChanged(final TableColumnModel tableColumnModel);
}
