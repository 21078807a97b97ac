/*
 * Repaints the table's header on every property change it receives; EnabledTableCellRenderer
 * registers it for the table's "enabled" property.
 */
package com.solsavo.gui.lib.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

final class HeaderRepaintListener implements PropertyChangeListener {

    private JTable table;

    HeaderRepaintListener(JTable jTable) {
        this.table = jTable;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Requires the table to have a header when the event arrives.
        this.table.getTableHeader().repaint();
    }
}
