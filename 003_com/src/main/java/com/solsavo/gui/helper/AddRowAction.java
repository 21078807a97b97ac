/*
 * Handles an Add button for an editable row table. When a row handler is set, it builds a new row
 * object and passes it with the model to that handler. Otherwise it commits any open edit and
 * appends the row to the model itself. It can then select the new row, open an editor in one
 * column and select that editor's text, so typing replaces it.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.lib.table.NewRowHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

final class AddRowAction implements ActionListener {

    private JTable table;
    private NewRowHandler rowCreator;
    private int newRowColumn;

    AddRowAction(JTable table, NewRowHandler rowCreator, int newRowColumn) {
        this.table = table;
        this.rowCreator = rowCreator;
        this.newRowColumn = newRowColumn;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        RowsTableModel model = (RowsTableModel) table.getModel();
        // With a handler, the row is only created here; adding it to the model is left to the
        // handler, so no selection or editing happens in this branch.
        if (rowCreator != null) {
            Object newRow = model.newRow();
            rowCreator.handleNewRow(newRow, model);
        } else {
            TableCellEditor cellEditor = table.getCellEditor();
            if (cellEditor != null) {
                // Ends any edit in progress before the model changes, so the value being typed is
                // applied to the row it was meant for.
                cellEditor.stopCellEditing();
            }
            int newIndex = model.addRow(model.newRow());
            // A negative index is taken to mean nothing was added, and the table is left
            // untouched.
            if (newIndex >= 0) {
                table.requestFocusInWindow();
                // A column of -1 turns off auto-editing. Otherwise the model index is converted to
                // a view index because a sorter may have placed the new row elsewhere.
                if (newRowColumn != -1) {
                    int displayedIndex = table.convertRowIndexToView(newIndex);
                    table.changeSelection(displayedIndex, newRowColumn, false, false);
                    table.editCellAt(displayedIndex, newRowColumn);
                    cellEditor = table.getCellEditor();
                    // Only a DefaultCellEditor exposes its component here, so other editor types
                    // just open without their text selected or focus moved.
                    if (cellEditor instanceof DefaultCellEditor) {
                        Component component = ((DefaultCellEditor) cellEditor).getComponent();
                        if (component instanceof JTextComponent) {
                            ((JTextComponent) component).selectAll();
                        }
                        if (component instanceof JComponent) {
                            ((JComponent) component).requestFocusInWindow();
                        }
                    }
                }
            }
        }
    }

}
