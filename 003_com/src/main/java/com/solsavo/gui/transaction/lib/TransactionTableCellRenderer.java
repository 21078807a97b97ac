/*
 * Renders table cells with the default label text and colours, adding a status icon when the cell
 * value is a transaction record.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionTableCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        // The superclass sets the text and the selection and focus styling on this same component
        // before the icon is chosen.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof TransactionRecord) {
            TransactionRecord txn = (TransactionRecord) value;
            String tName;
            Icon icon;

            // When IconManager has no icon name for the record, the icon named "generic" is loaded
            // instead.
            if ((tName = IconManager.getStatusIcon(txn)) != null) {
                icon = IconLoader.loadTreeIcon(tName, table);
            } else {
                icon = IconLoader.loadTreeIcon( "generic", table);
            }

            setIcon(icon);
        } else {
            // The renderer component is reused for every cell, so the icon must be cleared here,
            // or a previous record's icon would appear on a cell that is not a record.
            setIcon(null);
        }

        return this;
    }
}
