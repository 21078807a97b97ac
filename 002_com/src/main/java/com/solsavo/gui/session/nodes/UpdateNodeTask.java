/*
 * Runnable that modelDescendantChanged queues on the Swing event thread; run calls onUpdatedAt
 * only if the node is still listed, so removed or filtered-out nodes are ignored.
 */
package com.solsavo.gui.session.nodes;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class UpdateNodeTask implements Runnable {
   private SequenceNavigation owner;
   private ModelNode2 node;

   UpdateNodeTask(SequenceNavigation ownerNavigation, ModelNode2 modelNode2) {
      node = modelNode2;
      Objects.requireNonNull(ownerNavigation);
      owner = ownerNavigation;
   }

   @Override
   public final void run() {
      int index;
      if ((index = this.owner.indexOfNode(node)) >= 0) {
         owner.onUpdatedAt(index);
      }

   }
}
