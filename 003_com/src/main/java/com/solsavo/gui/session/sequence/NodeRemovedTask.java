/*
 * Runs on the Swing event thread after a remove event and asks the sync to remove the node; a node
 * that is not in the list is left alone.
 */
package com.solsavo.gui.session.sequence;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class NodeRemovedTask implements Runnable {
   private ModelNode2 node;
   private AbstractSessionTreeSync tree;

   NodeRemovedTask(AbstractSessionTreeSync tree, ModelNode2 node) {
      this.node = node;
      Objects.requireNonNull(tree);
      this.tree = tree;
   }

   @Override
   public final void run() {
      this.tree.removeNode(this.node);
   }
}
