/*
 * Right-aligns cells. For a JUXy value it shows formatter.yUjn(sizeHolder.VJmN()) instead of the
 * object and then passes the component to YSpb.VJmN. Other values render unchanged through the
 * superclass.
 */
package com.solsavo.gui.lib.table;

import java.awt.Component;

import javax.swing.JTable;

public class SizeTableCellRenderer extends CharlesDefaultTableCellRenderer {

    private final com.solsavo.lib.MvgE formatter = new com.solsavo.lib.ScOr();

    public SizeTableCellRenderer() {
        super(RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Tracks conversion so YSpb.VJmN is applied only to formatted values.
        boolean formatted = false;
        if (value instanceof com.solsavo.gui.lib.JUXy) {
            com.solsavo.gui.lib.JUXy sizeHolder = (com.solsavo.gui.lib.JUXy) value;
            value = formatter.yUjn(sizeHolder.VJmN());
            formatted = true;
        }
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (formatted)
            com.solsavo.gui.utils.YSpb.VJmN(c);
        return c;
    }
}
