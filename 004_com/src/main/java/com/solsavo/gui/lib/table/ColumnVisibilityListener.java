/*
 * Shows or hides one TableColumn when its menu check box changes. Hiding removes the column from
 * the column model. Showing appends it and then moves it just after the visible column with the
 * highest lower model index, so it returns near its natural position.
 */
package com.solsavo.gui.lib.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ColumnVisibilityListener implements ItemListener {

    private TableColumnModel columnModel;
    private TableColumn column;

    ColumnVisibilityListener(ColumnHeaderMouseAdapter adapter, TableColumnModel model, TableColumn column) {
        this.columnModel = model;
        this.column = column;
        Objects.requireNonNull(adapter);
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // 1 is ItemEvent.SELECTED; any other change hides the column.
        if (event.getStateChange() == 1) {
            columnModel.addColumn(column);
            int columnModelIndex = column.getModelIndex();
            int targetIndex = 0;
            int lastLowerModelIndex = -1;
            // Stops before the last position, which holds the column just added. Example: visible
            // model indexes [0,2,5], adding 3 appends it at position 3. Index 0 sets target 1 and
            // index 2 sets target 2, so it moves to give [0,2,3,5]. With no lower index the target
            // stays 0 and the column goes first.
            for (int i = 0; i < columnModel.getColumnCount() - 1; i++) {
                int tmpColumnModelIndex = columnModel.getColumn(i).getModelIndex();
                if (tmpColumnModelIndex < columnModelIndex && tmpColumnModelIndex > lastLowerModelIndex) {
                    lastLowerModelIndex = tmpColumnModelIndex;
                    targetIndex = i + 1;
                }
            }
            // No move when the appended column is already at its target.
            if (targetIndex != columnModel.getColumnCount() - 1) {
                columnModel.moveColumn(columnModel.getColumnCount() - 1, targetIndex);
            }
        } else {
            columnModel.removeColumn(column);
        }
    }
}
