/*
 * Treats the origin of each user interface configuration change as the owning frame and re-applies
 * that frame's orientation.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;
import com.xk72.core.WeakOwnerListener;

import java.beans.PropertyChangeEvent;

final class SessionRefreshListener extends WeakOwnerListener {
   SessionRefreshListener(UserInterfaceConfiguration model, AbstractSessionFrame owner) {
      super(model, owner);
   }

   @Override
   public final void onPropertyChange(Object origin, PropertyChangeEvent event) {
      AbstractSessionFrame s = (AbstractSessionFrame)origin;
      s.applyOrientation();
   }
}
