/*
 * On each change callback, walks the whole session tree depth-first from the frame's session,
 * asking the highlight manager to update every node, each parent before its children.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class HighlightAllTask implements ChangeCallback {
   private AbstractSessionFrame frame;

   HighlightAllTask(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void onChange() {
      // The session itself is passed as the root, so it is updated along with its descendants.
      this.highlightNode(this.frame.highlightManager, this.frame.session);
   }

   // Updates the highlighting of the node and, recursively, of all its descendants.
   private void highlightNode(HighlightManager highlightManager, ModelNode2 node) {
      highlightManager.updateNode(node);

      for(ModelNode2 child : node.getChildren()) {
         this.highlightNode(highlightManager, child);
      }

   }
}
