package com.solsavo.gui.transaction.lib;

import com.solsavo.gui.utils.PathLabels;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;

import javax.swing.JTable;

public class TransactionFileNameTableCellRenderer extends TransactionTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
        // The base look is applied first. Only TransactionRecord values get the path text, and
        // other values keep the base text.
        super.getTableCellRendererComponent(table, value, selected, focus, row, col);
        if (value instanceof TransactionRecord) {
            setText(PathLabels.displayPath(((TransactionRecord) value), true));
        }
        return this;
    }

}
