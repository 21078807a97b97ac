/*
 * Item listener that shows or hides one TableColumn as its item is selected or deselected. A shown
 * column is appended to the column model and then moved so that visible columns stay ordered by
 * model index around it.
 */
package com.solsavo.gui.lib.table;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ColumnVisibilityListener implements ItemListener {
   private TableColumnModel columnModel;
   private TableColumn column;

   ColumnVisibilityListener(SortHeaderMouseListener listener, TableColumnModel columnModel, TableColumn column) {
      this.columnModel = columnModel;
      this.column = column;
      Objects.requireNonNull(listener);
   }

   public final void itemStateChanged(ItemEvent event) {
      // State change 1 is ItemEvent.SELECTED; any other state removes the column.
      if(event.getStateChange() == 1) {
         this.columnModel.addColumn(this.column);
         int modelIndex = this.column.getModelIndex();
         ColumnVisibilityListener itemListener = this;
         int targetIndex = 0;
         int top = -1;

         // Place the added column just after the visible column with the nearest lower model index
         for(int i = 0; i < itemListener.columnModel.getColumnCount() - 1; ++i) {
            int modelIndex1;
            // The loop stops before the last slot because that holds the column just appended;
            // with visible model indexes 0, 3, 5 and appended 4, the best lower index is 3 at view
            // 1, so targetIndex becomes 2.
            if ((modelIndex1 = itemListener.columnModel.getColumn(i).getModelIndex()) < modelIndex && modelIndex1 > top) {
               targetIndex = i + 1;
               top = modelIndex1;
            }
         }

         // When no visible column has a lower model index, targetIndex stays 0 and the column
         // moves to the front; when it already sits at the end, no move is made.
         int lastIndex = this.columnModel.getColumnCount() - 1;
         if(targetIndex != lastIndex) {
            this.columnModel.moveColumn(lastIndex, targetIndex);
         }
      } else {
         // Removing only takes the column out of the view; this listener keeps the TableColumn, so
         // showing it again re-adds the same object with its settings.
         this.columnModel.removeColumn(this.column);
      }

   }
}
