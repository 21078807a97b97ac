/*
 * Remembers, per transaction, which rows of a tree table were expanded, as a boolean array that
 * saveExpansion captures and restoreExpansion applies again. The map holds transactions weakly, so
 * an entry is dropped once its transaction is otherwise unreachable. A second save for the same
 * transaction replaces the first.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.model.TransactionRecord;

import java.util.Map;
import java.util.WeakHashMap;

public final class TreeExpansionStore {
   private final Map<TransactionRecord, boolean[]> expandedStates = new WeakHashMap<>();

   /**
    * A null table, or a transaction with no saved state, leaves the tree as it is.
    */
   public final void restoreExpansion(TransactionRecord tx, JTreeTable treeTable) {
      boolean[] state;
      if (treeTable != null && (state = this.expandedStates.get(tx)) != null) {
         TreeExpansions.setExpandedState(state, treeTable.getTree());
      }

   }

   public final void saveExpansion(TransactionRecord tx, JTreeTable treeTable) {
      if (treeTable != null) {
         boolean[] state = TreeExpansions.getExpandedState(treeTable.getTree());
         this.expandedStates.put(tx, state);
      }
   }
}
