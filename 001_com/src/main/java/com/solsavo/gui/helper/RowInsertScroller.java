/*
 * Reacts to rows being added to a table model by selecting the new rows in the owner's table and
 * scrolling to the first of them. Other model changes are ignored.
 */
package com.solsavo.gui.helper;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class RowInsertScroller implements TableModelListener {
	private BaseTableHelper owner;

	RowInsertScroller(
		final BaseTableHelper o)
	{
		owner = o;
	}

	@Override
	public final void tableChanged(
		final TableModelEvent event)
	{
		if (event.getType() == TableModelEvent.INSERT) {
			// Deferring to the event queue lets the table and its sorter handle the insert first,
			// so the view indices below are up to date.
			SwingUtilities.invokeLater(() -> {
				final JTable table = owner.table;
				table.requestFocusInWindow();
				// The event carries model indices, which differ from view rows when the table is
				// sorted or filtered.
				final int firstRow = table.convertRowIndexToView(event.getFirstRow());
				final int lastRow = table.convertRowIndexToView(event.getLastRow());
				final ListSelectionModel selectionModel = table.getSelectionModel();
				selectionModel.setSelectionInterval(firstRow, lastRow);
				// The first new row is scrolled into view, using column 0 and including cell
				// spacing.
				table.scrollRectToVisible(table.getCellRect(firstRow, 0, true));
			});
		}
	}
}
