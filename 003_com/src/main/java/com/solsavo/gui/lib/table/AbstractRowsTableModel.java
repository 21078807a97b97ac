package com.solsavo.gui.lib.table;

import com.solsavo.gui.lib.Dirtyable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Table model over a mutable list of rows; every change marks the model dirty and fires the
 * matching table event.
 */
public abstract class AbstractRowsTableModel<T> extends AbstractTableModel implements Dirtyable, RowsTableModel<T> {

	protected @NonNull List<T> rows;
	@Getter
	@Setter
	protected boolean dirty;

	public AbstractRowsTableModel() {
		this(new ArrayList<>());
	}

	public AbstractRowsTableModel(@NonNull List<T> rows) {
		// The list is kept as given, so changes made to it elsewhere set no dirty flag and fire no
		// event.
		this.rows = rows;
	}

	@Override
	public final int getRowCount() {
		return rows.size();
	}

	@Override
	public abstract T newRow();

	@Override
	public int addRow(T newRow) {
		rows.add(newRow);
		setDirty();
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		return rows.size() - 1;
	}

	@Override
	public boolean isRemovable(int rowIdx) {
		return true;
	}

	/**
	 * Remove the rows at the given positions, highest index first. Positions outside the table are
	 * skipped.
	 */
	@Override
	public final void removeRows(int[] rowIdxs, final int[] oldPositions) {
		// Sorting reorders the caller's array. Going from the highest index down keeps the
		// remaining positions valid: for {5, 2}, row 5 goes first, then row 2.
		Arrays.sort(oldPositions);
		for (var i = oldPositions.length - 1; i >= 0; i--) {
			var idx = oldPositions[i];
			if (idx < 0 || idx >= rows.size()) {
				continue;
			}
			removeRow(idx);
		}
	}

	public void removeRow(int idx) {
		rows.remove(idx);
		setDirty();
		fireTableRowsDeleted(idx, idx);
	}

	@Override
	public final @NonNull List<T> getRows() {
		return rows;
	}

	@Override
	public final void setRows(@NonNull List<T> rows) {
		this.rows = rows;
		setDirty();
		fireTableDataChanged();
	}

	@Override
	public final @Nullable T getRowAt(int rowIdx) {
		// An index at or past the end gives null rather than throwing.
		if (rowIdx < rows.size()) {
			return rows.get(rowIdx);
		}
		return null;
	}

	@Override
	public void setRowAt(int rowIdx, T newRow) {
		// An index at or past the end changes nothing: no dirty flag, no event.
		if (rowIdx < rows.size()) {
			rows.set(rowIdx, newRow);
			setDirty();
			fireTableRowsUpdated(rowIdx, rowIdx);
		}
	}

	@Override
	public int[] shiftRows(int[] selection, int shift) {
		// Sorts the caller's selection in place and returns it with the new indexes. The loop
		// stops at the first row that cannot move, so for {0, 3} with shift -1, neither row moves.
		Arrays.sort(selection);
		// if shifting up
		if (shift < 0) {
			// process from top to bottom
			for (var i = 0; i < selection.length; i++) {
				var originalIdx = selection[i];
				// Get the new index, but don't let it go below 0
				var shiftIdx = Math.max(originalIdx + shift, 0);
				if (shiftIdx == originalIdx) {
					// stop once a row can't move any further
					break;
				}
				// shuffle rows
				rows.add(shiftIdx, rows.remove(originalIdx));
				// record what it ended at
				selection[i] = shiftIdx;
			}
		} else {
			// process from bottom to top
			for (var i = selection.length - 1; i >= 0; i--) {
				var originalIdx = selection[i];
				// Get the new index, but don't let it go above end of list
				var shiftIdx = Math.min(originalIdx + shift, rows.size() - 1);
				if (shiftIdx == originalIdx) {
					// stop once a row can't move any further
					break;
				}
				// shuffle rows
				rows.add(shiftIdx, rows.remove(originalIdx));
				// record what it ended at
				selection[i] = shiftIdx;
			}
		}
		// Dirty is set and a full change is fired even when no row moved.
		setDirty();
		fireTableDataChanged();
		return selection;
	}

	@Override
	public int[] moveRows(int[] selection, int targetCell) {
		// Works on a sorted copy, so the caller's array is untouched. For rows {1, 3} moved to 5,
		// the target drops to 3 and the rows land at 3 and 4.
		var selsorted = Arrays.copyOf(selection, selection.length);
		Arrays.sort(selsorted);
		var moved = new Object[selsorted.length];

		// Remove all selected rows, moving the target cell back for each one removed before it
		for (int i = selsorted.length - 1; i >= 0; i--) {
			moved[i] = rows.remove(selsorted[i]);
			if (targetCell > selsorted[i]) {
				targetCell--;
			}
		}
		var newSelection = new int[selsorted.length];
		// Add selected rows at the target
		for (var i = 0; i < moved.length; i++) {
			rows.add(targetCell + i, (T) moved[i]);
			newSelection[i] = targetCell + i;
		}
		setDirty();
		fireTableDataChanged();
		return newSelection;
	}

	@Override
	public void setDirty() {
		setDirty(true);
	}
}
