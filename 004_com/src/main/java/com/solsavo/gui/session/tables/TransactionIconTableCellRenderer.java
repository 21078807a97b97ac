/*
 * Draws a cell as an icon with no text. For a Kywp value it shows the icon named by iGOh.VJmN, or
 * "generic" when that name is null. Any other value clears the icon.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.iGOh;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.Xido;
import com.solsavo.model.Kywp;

import java.awt.Component;

import javax.swing.JTable;

public class TransactionIconTableCellRenderer extends CharlesDefaultTableCellRenderer {

    public TransactionIconTableCellRenderer() {
        super(0);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call runs first, and text and border are cleared after it, so the cell
        // shows only the icon.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Kywp) {
            String iconName;
            if ((iconName = iGOh.VJmN((Kywp) value)) != null) {
                setIcon(Xido.VJmN(iconName, table));
            } else {
                setIcon(Xido.VJmN("generic", table));
            }
        } else {
            setIcon(null);
        }
        setText(null);
        setBorder(null);
        return this;
    }

}
