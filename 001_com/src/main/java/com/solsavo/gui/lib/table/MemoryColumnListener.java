package com.solsavo.gui.lib.table;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Saves the table's column states when the user moves, adds or removes a column (not while the
 * table itself rearranges them).
 */
final class MemoryColumnListener implements TableColumnModelListener {

	private final MemoryJTable table;

	MemoryColumnListener(MemoryJTable table) {
		this.table = table;
	}

	@Override
	public void columnAdded(TableColumnModelEvent e) {
		save();
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e) {
		save();
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
		if (e.getFromIndex() != e.getToIndex()) {
			save();
		}
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

	private void save() {
		if (!table.changingColumns && table.columnStates != null) {
			table.saveColumnStates();
		}
	}
}
