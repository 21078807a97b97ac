package com.solsavo.gui.lib.table;

import com.solsavo.gui.lib.SizedValue;
import com.solsavo.gui.utils.FontUtils;
import com.solsavo.lib.ByteSizeFormatter;
import com.solsavo.lib.ValueFormatter;

import java.awt.Component;

import javax.swing.JTable;

public class SizeTableCellRenderer extends CharlesDefaultTableCellRenderer {
   private final ValueFormatter formatter = new ByteSizeFormatter();

   public SizeTableCellRenderer() {
      super(4);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      boolean valueIsSized = false;
      // Only SizedValue is formatted as a byte size and shown monospaced. Any other value is
      // passed on unchanged.
      if(value instanceof SizedValue) {
         SizedValue s = (SizedValue)value;
         value = this.formatter.format(s.getValue());
         valueIsSized = true;
      }

      Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      if(valueIsSized) {
         FontUtils.monospaceComponent(component);
      }

      return component;
   }
}
