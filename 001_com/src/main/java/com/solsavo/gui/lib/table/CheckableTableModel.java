/*
 * Wraps another RowsTableModel and adds a checkbox column at index 0, shifting every other column
 * index down by one before passing it to the delegate. Column 0 reads and writes the enabled flag
 * of the row object itself, cast to Toggleable. All row operations and listener registrations go
 * straight to the delegate, so both models share the same rows and events. The sizing methods give
 * the checkbox column fixed hints and forward the other columns to the delegate only when it is
 * also a SizedTableModel.
 */
package com.solsavo.gui.lib.table;

import java.util.List;

import javax.swing.event.TableModelListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

import com.solsavo.gui.lib.Dirtyable;
import com.xk72.common.toggle.Toggleable;

/**
 * A table model wrapper adding a checkbox column for {@link Toggleable} rows.
 *
 */
public final class CheckableTableModel<T> implements RowsTableModel<T>, SizedTableModel {
	/**
	 * Holds all rows, listeners and non-checkbox columns; this wrapper keeps no state of its own.
	 */
	private final RowsTableModel<T> delegate;

	public CheckableTableModel(RowsTableModel<T> delegate) {
		this.delegate = delegate;
	}

	public final void addTableModelListener(TableModelListener l) {
		this.delegate.addTableModelListener(l);
	}

	public final Class<?> getColumnClass(int i) {
		if (i == 0) {
			return Boolean.class;
		}
		// Wrapper column 1 is delegate column 0, so for example i = 3 asks the delegate for its
		// column 2.
		return this.delegate.getColumnClass(i - 1);
	}

	public final int getColumnCount() {
		// Always one more than the delegate, so a delegate with 4 columns yields 5.
		return 1 + this.delegate.getColumnCount();
	}

	public final String getColumnName(int i) {
		if (i == 0) {
			// The checkbox column has an empty header.
			return "";
		}
		return this.delegate.getColumnName(i - 1);
	}

	public final Object getValueAt(int row, int col) {
		if (col == 0) {
			// Rows must be Toggleable or the cast throws. A null row reads as unchecked.
			Toggleable switchable = (Toggleable) getRowAt(row);
			if (switchable != null) {
				if (switchable.isEnabled()) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
			return Boolean.FALSE;
		}
		return this.delegate.getValueAt(row, col - 1);
	}

	public final boolean isCellEditable(int row, int col) {
		// The checkbox is editable whatever the delegate says about its own columns.
		if (col == 0) {
			return true;
		}
		return this.delegate.isCellEditable(row, col - 1);
	}

	public final void removeTableModelListener(TableModelListener l) {
		this.delegate.removeTableModelListener(l);
	}

	public final void setValueAt(Object value, int row, int col) {
		if (col == 0) {
			Toggleable switchable = (Toggleable) getRowAt(row);
			if (switchable != null) {
				// value must be a non-null Boolean. A null row ignores the edit. Only a
				// Dirtyable delegate is marked dirty.
				switchable.setEnabled((Boolean) value);
				if (this.delegate instanceof Dirtyable) {
					((Dirtyable) this.delegate).setDirty();
				}
			}
			// Returns without forwarding, so the delegate never receives an edit for column 0.
			return;
		}
		this.delegate.setValueAt(value, row, col - 1);
	}

	public final int getRowCount() {
		return this.delegate.getRowCount();
	}

	public final int addRow(T row) {
		// Listeners added through this wrapper are registered on the delegate, so any event the
		// delegate fires for the new row reaches them.
		return this.delegate.addRow(row);
	}

	public final @Nullable T getRowAt(int row) {
		return this.delegate.getRowAt(row);
	}

	public final @NonNull List<T> getRows() {
		return this.delegate.getRows();
	}

	public final void setRows(@NonNull List<T> rows) {
		this.delegate.setRows(rows);
	}

	public final int[] shiftRows(int[] rows, int direction) {
		return this.delegate.shiftRows(rows, direction);
	}

	@Override
	public final int[] moveRows(int[] rows, int offset) {
		return this.delegate.moveRows(rows, offset);
	}

	public final T newRow() {
		return this.delegate.newRow();
	}

	public final boolean isRemovable(int row) {
		return this.delegate.isRemovable(row);
	}

	public final void removeRows(int[] rows, int[] fromModelRows) {
		this.delegate.removeRows(rows, fromModelRows);
	}

	public final void setRowAt(int rowIndex, T row) {
		this.delegate.setRowAt(rowIndex, row);
	}

	@Override
	public final Object referenceValue(int columnIndex) {
		if (columnIndex == 0) {
			// Boolean true is the sample value used to measure the checkbox column.
			return true;
		}
		if (this.delegate instanceof SizedTableModel)
			return ((SizedTableModel) this.delegate).referenceValue(columnIndex - 1);
		return null;
	}

	@Override
	public final float growWeight(int column) {
		// the checkbox doesn't ever need to grow
		if (column == 0)
			return 0;

		if (this.delegate instanceof SizedTableModel)
			return ((SizedTableModel) this.delegate).growWeight(column - 1);
		// When the delegate gives no sizing information, each of its columns grows with weight 1.
		return 1;
	}

	@Override
	public final Integer preferredWidth(int columnIndex) {
		if (columnIndex == 0)
			return 25;
		if (this.delegate instanceof SizedTableModel)
			return ((SizedTableModel) this.delegate).preferredWidth(columnIndex - 1);
		// A null result means there is no preferred-width hint for that column.
		return null;
	}
}
