/*
 * Turns a double click on a table row into a selection in the session context. It reads that row's
 * record from the table model and passes it to SessionContext.select.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.model.TransactionRecord;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public final class TableDoubleClickListener extends MouseAdapter {

    private final JTable table;
    private final SessionContext selector;

    public TableDoubleClickListener(final JTable table, final SessionContext selector) {
        this.table = table;
        this.selector = selector;
    }

    @Override
    public final void mouseClicked(final MouseEvent event) {
        // Only a click count of exactly two acts; single clicks and any higher counts are ignored.
        if (event.getClickCount() == 2) {
            int rowAtPoint = table.rowAtPoint(event.getPoint());
            // rowAtPoint returns -1 when the point is not over any row, such as the empty area
            // below the last row.
            if (rowAtPoint != -1) {
                // The row index is passed to the model with column -1, and the result is cast to a
                // record; a null result leaves the selection unchanged.
                TransactionRecord modelAt = (TransactionRecord) table.getModel().getValueAt(rowAtPoint, -1);
                if (modelAt != null) {
                    selector.select(modelAt);
                }
            }
        }
    }
}
