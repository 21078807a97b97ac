/*
 * Property listener on one column that, while the table's resizingColumns flag is set, copies each
 * new width into the preferred width and asks the table to save its column states.
 */
package com.solsavo.gui.lib.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.table.TableColumn;

final class ColumnWidthSyncListener implements PropertyChangeListener {
   private TableColumn column;
   private MemoryJTable table;

   ColumnWidthSyncListener(MemoryJTable table, TableColumn column) {
      this.column = column;
      Objects.requireNonNull(table);
      this.table = table;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event) {
      // Width changes arriving while resizingColumns is false are ignored, and no other property
      // ever triggers a save.
      if(this.table.resizingColumns && event.getPropertyName().equals("width")) {
         // Storing the width as preferred width keeps the size when auto-resize lays the columns
         // out again.
         this.column.setPreferredWidth(this.column.getWidth());
         MemoryJTable table = this.table;
         TableColumn column = this.column;
         table.saveColumnStates();
      }

   }
}
