/*
 * Follows new nodes when auto-scroll is on: select(ModelNode2) asks the frame to select a node
 * only when several conditions hold, and otherwise returns false without selecting anything.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionPair;

import java.util.Objects;

final class AutoScrollSelector implements SequenceModel.SelectionListener {
   private AbstractSessionFrame frame;

   AutoScrollSelector(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final boolean select(ModelNode2 node) {
      // The && chain short-circuits, so activeNavigator() is consulted only once navTabs is set,
      // auto-scroll is on and the node is not a TransactionPair.
      return this.frame.navTabs != null && this.frame.autoScrollSequence && !(node instanceof TransactionPair) && this.frame.activeNavigator().getSelectedIsLast()?this.frame.select(node):false;
   }

   @Override
   public final void select(SearchHit searchHit) {
   }
}
