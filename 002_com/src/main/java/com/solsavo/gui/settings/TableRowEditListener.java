package com.solsavo.gui.settings;

import java.util.Objects;

import com.solsavo.gui.lib.table.RemovableTableModel;

final class TableRowEditListener implements SettingsFormPanelTableRowEditor.EditListener {
    /*
     * The table model that receives the edited value.
     */
    private RemovableTableModel table;
    /*
     * The edited row, or a negative value for a new row.
     */
    private int row;

    /**
     * The row is fixed when the listener is created, so every update goes to that same row.
     */
    TableRowEditListener(SettingsFormPanelTableRowEditor editor, int i, RemovableTableModel e) {
        this.row = i;
        this.table = e;
        Objects.requireNonNull(editor);
    }

    /*
     * Adds the value as a new row, or replaces the edited row with it.
     *
     * @param newValue the edited value.
     */
    @Override
    public final void updated(Object newValue) {
        // A negative row appends the value as a new row. Otherwise the value replaces the model
        // row at that index.
        if (this.row < 0) this.table.addRow(newValue);
        else this.table.setRowAt(this.row, newValue);
    }
}
