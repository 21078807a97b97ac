/*
 * Listens to a table model and, after rows are inserted, focuses the owner's table, selects the
 * inserted rows and scrolls the first of them into view. Other model events are ignored.
 */
package com.solsavo.gui.helper;

import java.util.Objects;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class ScrollToRowListener implements TableModelListener {

    private TablePanelHelper owner;

    ScrollToRowListener(TablePanelHelper tablePanelHelper) {
        this.owner = Objects.requireNonNull(tablePanelHelper);
    }

    @Override
    public final void tableChanged(final TableModelEvent event) {
        if (event.getType() == TableModelEvent.INSERT) {
            // Deferred so that it runs after every listener has handled this event, including the
            // table and its sorter. The view-index conversion then sees the new rows.
            SwingUtilities.invokeLater(() -> {
                JTable table = owner.table;
                table.requestFocusInWindow();
                int firstRow = table.convertRowIndexToView(event.getFirstRow());
                int lastRow = table.convertRowIndexToView(event.getLastRow());
                table.getSelectionModel().setSelectionInterval(firstRow, lastRow);
                table.scrollRectToVisible(table.getCellRect(firstRow, 0, true));
            });
        }
    }

}
