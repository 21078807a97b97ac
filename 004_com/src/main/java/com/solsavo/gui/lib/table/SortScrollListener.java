/*
 * Keeps a MemoryJTable's sorted flag in step with its sorter and scrolls the selected row into
 * view after a sort-order change. The work spans two events: SORT_ORDER_CHANGED sets
 * scrollPending, and the next SORTED event clears it and scrolls. Both steps are skipped while the
 * table is rebuilding columns.
 */
package com.solsavo.gui.lib.table;

import java.util.Objects;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

final class SortScrollListener implements RowSorterListener {
    private boolean scrollPending;
    private RowSorter sorter;
    private MemoryJTable table;

    SortScrollListener(MemoryJTable table, RowSorter sorter) {
        this.sorter = sorter;
        Objects.requireNonNull(this.table = table);
        this.scrollPending = false;
    }

    @Override
    public final void sorterChanged(RowSorterEvent rowSorterEvent) {
        switch(rowSorterEvent.getType()) {
            case SORT_ORDER_CHANGED:
                // The flag is true whenever any sort key exists; the header menu reads it to offer
                // clearing the sort.
                this.table.sorted = !this.sorter.getSortKeys().isEmpty();
                if (!this.table.rebuildingColumns) {
                    this.scrollPending = true;
                    break;
                }
                break;
            case SORTED:
                if (this.scrollPending && !this.table.rebuildingColumns) {
                    this.scrollPending = false;
                    int selectedRow = this.table.getSelectedRow();
                    // -1 means no selection, so nothing is scrolled.
                    if (selectedRow != -1) {
                        this.table.scrollRowToVisible(selectedRow);
                    }
                }
        }

    }
}
