/*
 * After the sort keys change, waits for the resulting SORTED event and then scrolls the table so
 * its selected row is visible. The table's sorted flag is also updated at that point, true
 * whenever any sort key is set.
 */
package com.solsavo.gui.lib.table;

import java.util.Objects;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

final class SortScrollListener implements RowSorterListener {
	private RowSorter sorter;
	private MemoryJTable table;
	private boolean pendingScroll;

	SortScrollListener(MemoryJTable table, RowSorter sorter) {
		this.sorter = sorter;
		this.table = Objects.requireNonNull(table);
		pendingScroll = false;
	}

	@Override
	public final void sorterChanged(RowSorterEvent evt) {
		switch (evt.getType()) {
			case SORT_ORDER_CHANGED:
				table.sorted = !sorter.getSortKeys().isEmpty();
				// scroll to the selection once the SORTED event arrives
				pendingScroll = true;
				break;
			case SORTED:
				// The flag makes re-sorts without a change of sort order leave the view where it
				// is.
				if (pendingScroll) {
					pendingScroll = false;
					var rowIdx = table.getSelectedRow();
					if (rowIdx != -1) {
						table.scrollRowToVisible(rowIdx);
					}
				}
				break;
		}
	}
}
