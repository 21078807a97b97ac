/*
 * Handles mouse presses on a table header. Each press sets the table's resizingColumns flag and
 * each release clears it. On the platform's popup trigger it builds a context menu with these
 * parts: a clear-sort entry when the table is sorted, add and remove custom-column entries for
 * extensible session models, and a reset entry when saved column positions exist. Last comes one
 * checkbox per column that shows or hides that column through a ColumnVisibilityListener.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.Strings_;
import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.RowSorter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class ColumnHeaderPopupListener extends MouseAdapter {
	
	final RowSorter sorter;
	final MemoryJTable table;
	
	ColumnHeaderPopupListener(final MemoryJTable memoryJTable, final RowSorter sorter) {
		this.table = memoryJTable;
		this.sorter = sorter;
	}
	
	@Override
	public void mousePressed(final MouseEvent e) {
		this.table.resizingColumns = true;
		// The popup trigger is checked on both press and release because platforms report it on
		// different ones.
		if (e.isPopupTrigger()) {
			this.showPopupMenu(e);
			e.consume();
		}
	}
	
	@Override
	public void mouseReleased(final MouseEvent e) {
		this.table.resizingColumns = false;
		if (e.isPopupTrigger()) {
			this.showPopupMenu(e);
			e.consume();
		}
	}
	
	private void showPopupMenu(final MouseEvent e) {
		final JPopupMenu menu = new JPopupMenu();
		
		if (this.sorter != null && this.table.sorted) {
			menu.add(new ClearSortAction(this, BundleUtils.getString(Strings_.LABEL_CLEARSORT)));
			menu.addSeparator();
		}
		
		final TableModel sm = this.table.getModel();
		if (sm instanceof ExtensibleSessionSequenceTableModel) {
			final ExtensibleSessionSequenceTableModel etm = (ExtensibleSessionSequenceTableModel)sm;
			
			// A click outside any column gives view index -1, which converts to model index -1, so
			// no remove entry is offered.
			final int idx = this.table.convertColumnIndexToModel(this.table.columnAtPoint(e.getPoint()));
			
			menu.add(new AddCustomColumnAction(this, BundleUtils.getString(Strings_.LABEL_NEWCUSTOMHEADERCOLUMN), etm));
			
			// only custom columns, which follow the base columns, can be deleted
			if (idx >= etm.getBaseColumnCount()) {
				menu.add(new RemoveCustomColumnAction(this, BundleUtils.getString(Strings_.LABEL_DELETECUSTOMCOLUMN), etm, idx));
			}
			
			menu.addSeparator();
		}
		
		if (this.table.columnStates != null && this.table.columnStates.hasPositions()) {
			menu.add(new ResetColumnsAction(this, BundleUtils.getString(Strings_.LABEL_RESETCOLUMNS)));
			menu.addSeparator();
		}
		
		// Saved positions take precedence over the model's initial positions; with neither, every
		// column checkbox starts checked.
		int[] positions = null;
		if (this.table.columnStates != null && this.table.columnStates.hasPositions()) {
			positions = this.table.columnStates.positions;
		} else if (sm instanceof ColumnInfoTableModel) {
			ColumnInfoTableModel cm = (ColumnInfoTableModel)sm;
			positions = cm.getInitialPositions();
		}
		
		final TableColumnModel columnModel = this.table.getColumnModel();
		for (int ii = 0; ii < this.table.columns.length; ii++) {
			if (this.table.columns[ii] != null) {
				final TableColumn column = this.table.columns[ii];
				// Prefers the model's full column name; otherwise the header value is cast to
				// String, so non-string headers would fail here.
				final String name = (sm instanceof ColumnInfoTableModel) ? ((ColumnInfoTableModel)sm).getColumnFullName(column.getModelIndex()) : (String)column.getHeaderValue();
				// A checkbox is unchecked only when the position for that index is -1 (hidden).
				// positions is read at the same index as table.columns, so it must be at least
				// that long.
				final JCheckBoxMenuItem columnToggle = new JCheckBoxMenuItem(name, positions == null || positions[ii] >= 0);
				columnToggle.addItemListener(new ColumnVisibilityListener(this, columnModel, column));
				
				menu.add(columnToggle);
			}
		}
		
		menu.show((Component)e.getSource(), e.getX(), e.getY());
	}
}
