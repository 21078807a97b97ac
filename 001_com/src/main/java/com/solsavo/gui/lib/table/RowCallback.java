package com.solsavo.gui.lib.table;

/**
 * Callback that receives either a row index or a row object, together with the model it belongs
 * to.
 */
public interface RowCallback<T> {
	void onRowAt(int value, RowsTableModel<T> tableModel);
	void onRow(T value, RowsTableModel<T> tableModel);
}
