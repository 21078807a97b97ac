/*
 * Writes the values a row editor produces into an editable table model, either as a new row or by
 * replacing an existing one.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.lib.table.EditableTableModel;

final class RowEditListener implements SettingsFormPanelTableRowEditor.EditListener {
    private int rowIndex;
    private EditableTableModel tableModel;
    private SettingsFormPanelTableRowEditor editor;

    RowEditListener(SettingsFormPanelTableRowEditor editor, int rowIndex, EditableTableModel tableModel) {
        this.editor = editor;
        this.rowIndex = rowIndex;
        this.tableModel = tableModel;
    }

    @Override
    public final void updated(Object value) {
        // a negative row index means a new row is being added
        if (this.rowIndex < 0) {
            this.tableModel.addRow(value);
        } else {
            // The index is fixed when the listener is built. A listener built with a negative
            // index therefore adds one more row on every update, while any other index always
            // overwrites that same row.
            this.tableModel.setRowAt(this.rowIndex, value);
        }
    }
}
