/*
 * Copies a column's current width into its preferred width when the width changes during a user
 * resize, then calls table.Vpnb().
 */
package com.solsavo.gui.lib.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.table.TableColumn;

final class ColumnWidthListener implements PropertyChangeListener {

    private TableColumn column;
    private MemoryJTable table;

    ColumnWidthListener(MemoryJTable memoryJTable, TableColumn tableColumn) {
        this.column = tableColumn;
        Objects.requireNonNull(this.table = memoryJTable);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // resizingColumns is set by ColumnHeaderMouseAdapter only between press and release, so
        // width changes at other times are not copied.
        if (this.table.resizingColumns && event.getPropertyName().equals("width")) {
            this.column.setPreferredWidth(this.column.getWidth());
            this.table.Vpnb();
        }
    }
}
