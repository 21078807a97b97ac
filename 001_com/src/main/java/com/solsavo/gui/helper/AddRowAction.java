/*
 * Adds a row to a table whose model is a RowsTableModel. With a row callback set, a fresh row from
 * the model is only passed to that callback, which decides what to do with it. Otherwise any edit
 * in progress is ended, a new row is appended, and when a column was given that row is selected
 * and its cell opened for editing with the text selected and focused.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.lib.table.RowCallback;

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
	private RowCallback rowInitializer;
	private int column;

	AddRowAction(
		final JTable t,
		final RowCallback l,
		final int col)
	{
		table = t;
		rowInitializer = l;
		column = col;
	}

	@Override
	public final void actionPerformed(
		final ActionEvent actionevent)
	{
		final RowsTableModel model = (RowsTableModel)table.getModel();
		if (rowInitializer != null) {
			final Object row = model.newRow();
			rowInitializer.onRow(row, model);
		} else {
			final TableCellEditor editor = table.getCellEditor();
			if (editor != null) {
				// Ending the current edit first saves a half-typed value before the model changes
				// under it.
				editor.stopCellEditing();
			}
			final int index = model.addRow(model.newRow());
			// Only a non-negative index is taken as a row that was really added; otherwise nothing
			// is selected or edited.
			if (index >= 0) {
				table.requestFocusInWindow();
				// A column of -1 means the row is added without opening any cell for editing.
				if (column != -1) {
					// The model index must be turned into a view index because the table may be
					// sorted or filtered.
					final int viewColumn = table.convertRowIndexToView(index);
					table.changeSelection(viewColumn, column, false, false);
					table.editCellAt(viewColumn, column);
					// editCellAt installs a new editor, so the editor is fetched again rather than
					// reusing the one ended above.
					final TableCellEditor newEditor = table.getCellEditor();
					if (newEditor instanceof DefaultCellEditor) {
						final Component component = ((DefaultCellEditor)newEditor).getComponent();
						if (component instanceof JTextComponent) {
							((JTextComponent)component).selectAll();
						}
						if (component instanceof JComponent) {
							((JComponent)component).requestFocusInWindow();
						}
					}
				}
			}
		}
	}
}
