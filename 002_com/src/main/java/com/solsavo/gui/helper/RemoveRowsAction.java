/*
 * Removes the selected table rows that the model reports as removable. It converts each selected
 * view row to a model index, then passes the model both the full list of selected model rows and
 * the removable subset. When no selected row is removable, nothing changes, not even the
 * selection.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RemovableTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class RemoveRowsAction
  extends AbstractAction
{
  final JTable table;
  
  RemoveRowsAction(String label, JTable table)
  {
    super(label);
    this.table = table;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    TableCellEditor cellEditor = table.getCellEditor();
    // Finishes any edit in progress before rows change.
    if (cellEditor != null) {
      cellEditor.stopCellEditing();
    }
    int[] viewRows = table.getSelectedRows();
    int[] modelRows = new int[viewRows.length];
    int[] removableRows = new int[viewRows.length];
    int removableCount = 0;
    for (int i = 0; i < viewRows.length; i++)
    {
      int modelRow = table.convertRowIndexToModel(viewRows[i]);
      modelRows[i] = modelRow;
      if (((RemovableTableModel)table.getModel()).isRemovable(modelRow)) {
        removableRows[(removableCount++)] = modelRow;
      }
    }
    if (removableCount > 0)
    {
      // Trims removableRows to its used length. Example: with 3 rows selected and 2 removable,
      // rowsToRemove holds those 2 model indices in selection order.
      int[] rowsToRemove = new int[removableCount];
      System.arraycopy(removableRows, 0, rowsToRemove, 0, removableCount);
      // The selection is cleared before the model changes, so it does not point at rows that are
      // about to disappear.
      table.clearSelection();
      ((RemovableTableModel)table.getModel()).removeRows(modelRows, rowsToRemove);
    }
  }
}
