package com.solsavo.gui.session.sequence;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

/**
 * Adds a node reported by the session on the event thread, if the current filter lets it in.
 */
final class NodeAddedTask implements Runnable {
   private ModelNode2 node;
   private AbstractSessionTreeSync tree;

   NodeAddedTask(AbstractSessionTreeSync tree, ModelNode2 node) {
      this.node = node;
      Objects.requireNonNull(tree);
      this.tree = tree;
   }

   @Override
   public final void run() {
      this.tree.addNodeIfMatching(this.node);
   }
}
