/*
 * Row sorter that reports a fixed number of additional view rows past the sorted model rows. Its
 * SorterModelWrapper hides those rows from sorting, and index conversion maps them to the same
 * model index.
 */
package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public final class ExtraRowsSorter<M extends TableModel> extends TableRowSorter<M> {
   M model;
   final int extraRowCount;

   public ExtraRowsSorter(M model, int extraRowCount) {
      super(model);
      this.model = model;
      this.extraRowCount = extraRowCount;
   }

   public final int getViewRowCount() {
      // With 10 model rows and extraRowCount 2, the wrapper exposes 8 rows, the superclass counts
      // 8 view rows, and this returns 10.
      return super.getViewRowCount() + this.extraRowCount;
   }

   public final void setModel(M model) {
      this.model = model;
      super.setModel(model);
      // Must follow super.setModel, which installs its own default wrapper; the model field is set
      // first so the new wrapper reads the new model.
      this.setModelWrapper(new SorterModelWrapper(this));
   }

   // Extra rows beyond the sorted model rows map to themselves
   public final int convertRowIndexToModel(int viewIndex) {
      // getModelRowCount comes from the wrapper and already excludes extra rows: with 8 sortable
      // rows, view index 9 returns 9.
      return viewIndex >= this.getModelRowCount()?viewIndex:super.convertRowIndexToModel(viewIndex);
   }
}
