/*
 * Runs on the Swing event thread after a change event and tells the sync to refresh the row of a
 * node that is still in its list.
 */
package com.solsavo.gui.session.sequence;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class NodeChangedTask implements Runnable {
   private ModelNode2 node;
   private AbstractSessionTreeSync tree;

   NodeChangedTask(AbstractSessionTreeSync tree, ModelNode2 node) {
      this.node = node;
      Objects.requireNonNull(tree);
      this.tree = tree;
   }

   @Override
   public final void run() {
      int index;
      // The index is looked up when the task runs because inserts and removals may have shifted
      // it. A node that was filtered out or trimmed gives a negative index and is skipped.
      if ((index = this.tree.indexOfNode(this.node)) >= 0) {
         AbstractSessionTreeSync sync = this.tree;
         ModelNode2 node1 = this.node;
         sync.onNodeUpdated(index);
      }

   }
}
