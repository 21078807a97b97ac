/*
 * Runnable that fires a full table-data-changed event on the given adapter when run.
 */
package com.solsavo.gui.lib.treetable;

final class TableDataRefreshTask implements Runnable {
   
   private TreeTableModelAdapter adapter;

   TableDataRefreshTask(TreeTableModelAdapter adapter) {
     this.adapter = adapter;
   }

   public final void run() {
    adapter.fireTableDataChanged();
   }
   
}
