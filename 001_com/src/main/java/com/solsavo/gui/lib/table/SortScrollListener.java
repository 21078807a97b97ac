/*
 * Listens to a row sorter. On a sort-order change it sets the table's sorted flag to whether any
 * sort keys remain and marks a scroll as pending. On the next SORTED event it scrolls the selected
 * row into view. SORTED events that follow no order change leave the scroll position alone.
 */
package com.solsavo.gui.lib.table;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

final class SortScrollListener implements RowSorterListener {
	
	private boolean sortPending;
	private RowSorter sorter;
	private MemoryJTable table;
	
	SortScrollListener(MemoryJTable memoryJTable, RowSorter sorter) {
		this.table = memoryJTable;
		this.sorter = sorter;
		this.sortPending = false;
	}
	
	@Override
	public final void sorterChanged(final RowSorterEvent e) {
		switch (e.getType()) {
			case SORT_ORDER_CHANGED:
				this.table.sorted = !this.sorter.getSortKeys().isEmpty();
				this.sortPending = true;
				break;
			case SORTED:
				// keep the selected row in view after a user-initiated sort
				if (this.sortPending) {
					this.sortPending = false;
					// Read after sorting, so this is the selected row's new view index; -1 means
					// nothing is selected.
					final int idx = this.table.getSelectedRow();
					if (idx != -1) {
						this.table.scrollRowToVisible(idx);
					}
				}
				break;
			default:
				break;
		}
	}
}
