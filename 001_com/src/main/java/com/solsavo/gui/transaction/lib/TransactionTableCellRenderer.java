/*
 * Renders a table cell with default text and, for TransactionRecord values, a tree icon named by
 * IconManager, falling back to "generic" when no name is returned.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionTableCellRenderer extends DefaultTableCellRenderer {
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (value instanceof TransactionRecord) {
         String iconName = IconManager.iconForTransaction((TransactionRecord) value);
         if (iconName != null) {
            this.setIcon(IconLoader.loadTreeIcon(iconName, table));
         } else {
            this.setIcon(IconLoader.loadTreeIcon("generic", table));
         }
      } else {
         // The renderer component is reused for every cell, so without this reset a previous
         // transaction's icon would appear on non-record cells.
         this.setIcon(null);
      }

      return this;
   }
}
