/*
 * Removes the selected table rows that the model marks as removable. It commits any edit in
 * progress, maps the view selection to model indices, filters those through isRemovable, and
 * passes both the full list of selected model rows and the removable subset to the model's
 * removeRows.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RowsTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class RemoveRowsAction extends AbstractAction {
    final JTable table;

    RemoveRowsAction(String text, JTable table) {
        super(text);
        this.table = table;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent ae) {
        final TableCellEditor cellEditor;
        final int[] sel, dataRows, removableDataRows;
        int[] removableRowIndeces;
        int i, rr;

        // Stops cell editing first so that a pending edit is finished before rows shift under the
        // editor.
        if ((cellEditor = table.getCellEditor()) != null) {
            cellEditor.stopCellEditing();
        }

        sel = table.getSelectedRows();
        dataRows = new int[sel.length];
        removableDataRows = new int[sel.length];
        // removableDataRows is filled in order, and rr counts how many rows are removable. For
        // example, if view rows {0,1,3} map to model rows {0,1,3} and only 0 and 3 are removable,
        // then rr is 2.
        for (i = rr = 0; i < sel.length; i++) {
            dataRows[i] = table.convertRowIndexToModel(sel[i]);
            if (((RowsTableModel) table.getModel()).isRemovable(dataRows[i])) {
                removableDataRows[rr] = dataRows[i];
                rr++;
            }
        }

        // When no selected row is removable, nothing changes and the selection is kept.
        if (rr > 0) {
            removableRowIndeces = new int[rr];
            // Copies only the first rr filled entries, so the array passed on has no trailing
            // zeros.
            System.arraycopy(removableDataRows, 0, removableRowIndeces, 0, rr);
            table.clearSelection();
            ((RowsTableModel) table.getModel()).removeRows(dataRows, removableRowIndeces);
        }
    }
}
