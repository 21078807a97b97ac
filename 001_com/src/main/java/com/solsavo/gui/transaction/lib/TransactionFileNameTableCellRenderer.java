/*
 * Renders a transaction cell with the parent renderer's icon and styling, then replaces the text
 * with SessionLabels' display path when the value is a TransactionRecord.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.gui.utils.SessionLabels;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;

import javax.swing.JTable;

public class TransactionFileNameTableCellRenderer extends TransactionTableCellRenderer {
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // The parent call has to run first, because it sets the icon and default text that the
      // following line overrides.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (value instanceof TransactionRecord) {
         this.setText(SessionLabels.getDisplayPath((TransactionRecord) value, true));
      }

      return this;
   }
}
