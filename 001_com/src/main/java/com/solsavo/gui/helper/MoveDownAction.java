/*
 * Moves the selected rows down by one through the model's shiftRows, then reselects the rows at
 * the positions it returns. The indices from getSelectedRows are passed without conversion, and
 * the returned indices are selected as they are.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RowsTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class MoveDownAction extends AbstractAction {
    final JTable table;

    MoveDownAction(final JTable table) {
        this.table = table;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // shift selected rows
        final int[] sel, move;

        sel = table.getSelectedRows();
        // shiftRows returns each moved row's new position, which the loop uses to rebuild the
        // selection.
        move = ((RowsTableModel) table.getModel()).shiftRows(sel, 1);

        table.getSelectionModel().clearSelection();
        for (int row : move) {
            table.getSelectionModel().addSelectionInterval(row, row);
        }
    }
}
