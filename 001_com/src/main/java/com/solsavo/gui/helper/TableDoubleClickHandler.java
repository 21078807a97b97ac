/*
 * Sends a double click on a table cell to the owner's row listener, passing the model index of the
 * clicked row and the owner's model.
 */
package com.solsavo.gui.helper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

final class TableDoubleClickHandler extends MouseAdapter {
    private BaseTableHelper owner;

    TableDoubleClickHandler(final BaseTableHelper o) {owner = o;}

    @Override
    public final void mouseClicked(
        final MouseEvent event)
    {
        // Clicks with a count of two or more count, so triple clicks fire as well.
        if (event.getClickCount() > 1) {
            final JTable table = owner.table;
            final int row = table.rowAtPoint(event.getPoint());
            final int col = table.columnAtPoint(event.getPoint());
            // rowAtPoint and columnAtPoint return -1 for points outside any cell, such as empty
            // space below the last row.
            if (row != -1 && col != -1) {
                // The listener works in model terms, so the view row is converted back past any
                // sorting.
                final int iRow = table.convertRowIndexToModel(row);
                owner.rowListener.onRowAt(iRow, owner.model);
            }
        }
    }
}
