/*
 * Renders the type column of the chart's type table with an icon. A string value containing a
 * slash is taken as a MIME type and gets the icon the icon manager maps it to, or the generic icon
 * when there is no mapping.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.transaction.lib.TransactionTableCellRenderer;
import com.solsavo.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTable;

public class MimeTypeTableCellRenderer extends TransactionTableCellRenderer {


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call runs first so that its setup of the shared renderer component comes
        // before the icon is chosen.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof String) {
            String mimeType = (String) value;

            if (mimeType.indexOf('/') != -1) {
                // looks like a mime type

                String iconName = IconManager.lookupIcon(mimeType);
                if (iconName != null) {
                    setIcon(IconLoader.loadTreeIcon(iconName, table));
                } else {
                    setIcon(IconLoader.loadTreeIcon("generic", table));
                }
            } else {
                // The renderer component is reused for every cell, so the icon must be cleared
                // here or a previous row's icon would stay.
                setIcon(null);
            }

        } else {
            setIcon(null);
        }

        return this;
    }


}
