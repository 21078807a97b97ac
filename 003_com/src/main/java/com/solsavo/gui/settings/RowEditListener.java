/*
 * Writes an edited row object back into the table model. The row index is fixed when the listener
 * is built: a negative index appends the object as a new row, and any other index replaces the row
 * at that position.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.lib.table.RowsTableModel;

import java.util.Objects;

final class RowEditListener implements SettingsFormPanelTableRowEditor$EditListener {

    private int rowIndex;

    private RowsTableModel table;

    RowEditListener(SettingsFormPanelTableRowEditor editor, int rowIndex, RowsTableModel table) {
        this.rowIndex = rowIndex;
        this.table = table;
        Objects.requireNonNull(editor);

    }

    @Override
    public final void updated(Object object) {
        // a negative index means a new row
        if (this.rowIndex < 0) {
            table.addRow(object);
        } else {
            table.setRowAt(this.rowIndex, object);
        }
    }
}
