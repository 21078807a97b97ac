package com.solsavo.gui.lib.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

/**
 * Notifies the MemoryJTable when one of its columns is resized by the user, so the new width is
 * kept as the preferred width and the column states are saved. Only <code>width</code> property
 * changes made while the table is resizing columns are handled.
 */
final class ColumnWidthWatcher implements PropertyChangeListener {

	private TableColumn column;
	private MemoryJTable table;

	ColumnWidthWatcher(MemoryJTable table, TableColumn column) {
		super();
		this.table = table;
		this.column = column;
	}

	public final void propertyChange(PropertyChangeEvent evt) {

		// Width changes made by layout outside user resizing are ignored. Otherwise every layout
		// would overwrite preferred widths and save states.
		if (!this.table.resizingColumns) {
			return;
		}

		if (evt.getPropertyName().equals("width")) {
			this.column.setPreferredWidth(this.column.getWidth());

			this.table.saveColumnStates();
		}

	}
}
