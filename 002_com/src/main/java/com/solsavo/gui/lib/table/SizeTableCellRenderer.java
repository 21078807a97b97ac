/*
 * Renderer for byte-size cells: a SizedValue is turned into text by the formatter current when the
 * renderer was created and shown in a monospaced font, while other values pass through unchanged.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.gui.lib.SizedValue;
import com.solsavo.gui.utils.FontUtils;
import com.solsavo.lib.AbstractFormatter;
import com.solsavo.lib.ConfiguredFormatter;

import java.awt.Component;

import javax.swing.JTable;

public class SizeTableCellRenderer extends CharlesDefaultTableCellRenderer {
   private final AbstractFormatter formatter = ConfiguredFormatter.current();

   public SizeTableCellRenderer() {
      super(4);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      boolean valueIsSized = false;
      if(value instanceof SizedValue) {
         SizedValue s = (SizedValue)value;
         value = this.formatter.formatBytes(s.getValue());
         valueIsSized = true;
      }

      Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      // Only converted sizes switch to a monospaced font, so their digits line up across rows.
      if(valueIsSized) {
         FontUtils.monospaceComponent(component);
      }

      return component;
   }
}
