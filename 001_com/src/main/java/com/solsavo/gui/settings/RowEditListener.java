/*
 * Writes an edited row back to a table model once the row editor reports an update.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.lib.table.RowsTableModel;

final class RowEditListener implements SettingsFormPanelTableRowEditor.EditListener {
	private SettingsFormPanelTableRowEditor editor;
	private int rowIndex;
	private RowsTableModel tableModel;

	RowEditListener(SettingsFormPanelTableRowEditor editor, int rowIndex, RowsTableModel tableModel) {
		this.editor = editor;
		this.rowIndex = rowIndex;
		this.tableModel = tableModel;
	}

	@Override
	public final void updated(Object row) {
		// A negative index marks a new row, which is appended. Otherwise the row at that index is
		// replaced; for example, index 2 overwrites the third row.
		if (this.rowIndex < 0) {
			this.tableModel.addRow(row);
		} else {
			this.tableModel.setRowAt(this.rowIndex, row);
		}

	}
}
