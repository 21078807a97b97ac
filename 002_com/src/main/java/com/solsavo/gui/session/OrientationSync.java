/*
 * Keeps the transaction view's layout in step with the frame by passing each new orientation value
 * on to the view.
 */
package com.solsavo.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class OrientationSync implements PropertyChangeListener {
   private SessionFrame frame;

   OrientationSync(SessionFrame frame) {
      super();
      this.frame = Objects.requireNonNull(frame);
   }

   @Override
   public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      // The new value must be an Integer; a null or any other type throws here.
      int orientation = (Integer)propertyChangeEvent.getNewValue();
      this.frame.transactionViewPanel.setViewMode(orientation);
   }
}
