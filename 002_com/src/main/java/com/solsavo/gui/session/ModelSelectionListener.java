/*
 * Listens to model descendant events and hands any node carrying the Select property to the frame
 * for selection, removing the property afterwards so each mark is acted on once.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelEvent;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelNode2;

import java.util.Objects;

// Selects nodes that carry the "Select" marker property and then clears the marker.
final class ModelSelectionListener implements DescendantListener {
   private AbstractSessionFrame frame;

   ModelSelectionListener(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void modelDescendantAdded(ModelEvent event) {
      ModelNode2 subject;
      // For additions the node is the event's subject, which may be null; the marker is removed
      // only after select returns, so it stays on the node if select throws.
      if((subject = event.getSubject()) != null && subject.getProperty("Select") != null) {
         this.frame.select(subject);
         subject.removeProperty("Select");
      }

   }

   @Override
   public final void modelDescendantChanged(ModelEvent event) {
      ModelNode2 source;
      // For changes the event source itself is taken as the node, cast without a check, so a
      // source that is not a ModelNode2 throws ClassCastException.
      if((source = (ModelNode2)event.getSource()).getProperty("Select") != null) {
         this.frame.select(source);
         source.removeProperty("Select");
      }

   }

   @Override
   public final void modelDescendantRemoved(ModelEvent event) {
   }
}
