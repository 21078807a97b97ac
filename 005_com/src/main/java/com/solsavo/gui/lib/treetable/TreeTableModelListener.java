/*
 * Tree model listener that turns every kind of tree change (nodes changed, inserted, removed, or a
 * structure change) into one call to the adapter's delayedFireTableDataChanged. The table is then
 * refreshed as a whole rather than by the details in the event.
 */
package com.solsavo.gui.lib.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class TreeTableModelListener implements TreeModelListener {

   private TreeTableModelAdapter adapter;

   TreeTableModelListener(TreeTableModelAdapter adapter) {
      this.adapter = adapter;
   }

   public final void treeNodesChanged(TreeModelEvent treeModelEvent) {
    adapter.delayedFireTableDataChanged();   
   }

   public final void treeNodesInserted(TreeModelEvent treeModelEvent) {
    adapter.delayedFireTableDataChanged();   
   }

   public final void treeNodesRemoved(TreeModelEvent treeModelEvent) {
    adapter.delayedFireTableDataChanged();   
   }

   public final void treeStructureChanged(TreeModelEvent treeModelEvent) {
    adapter.delayedFireTableDataChanged();   
   }

}
