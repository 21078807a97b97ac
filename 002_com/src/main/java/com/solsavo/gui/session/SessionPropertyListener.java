/*
 * Applies user-interface configuration changes to a session frame registered through
 * WeakOwnerListener as its owner. Three property names are handled: autoScroll sets the
 * auto-scroll flag, sequence.filterRegex sets the regex flag and re-runs both filters, and
 * sequence.maxTransactions sets the limit on the sequence navigator's tree sync source.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
import com.xk72.core.WeakOwnerListener;

import java.beans.PropertyChangeEvent;

final class SessionPropertyListener extends WeakOwnerListener {
   SessionPropertyListener(UserInterfaceConfiguration configuration, AbstractSessionFrame frame) {
      super(configuration, frame);
   }

   @Override
   public final void onPropertyChange(Object owner, PropertyChangeEvent event) {
      AbstractSessionFrame frame = (AbstractSessionFrame)owner;
      if(event.getPropertyName().equals("autoScroll")) {
         // New values are unboxed without a null check, so a null value for a handled property
         // throws NullPointerException.
         frame.autoScrollSequence = ((Boolean)event.getNewValue()).booleanValue();
      } else if(event.getPropertyName().equals("sequence.filterRegex")) {
         // The flag is set before either filter runs, so both rebuild in the new regex mode.
         frame.sequenceFilterRegex = ((Boolean)event.getNewValue()).booleanValue();
         frame.triggerSequenceFilter();
         frame.triggerStructureFilter();
      } else if(event.getPropertyName().equals("sequence.maxTransactions")) {
         ((AbstractSessionTreeSync)frame.sequenceNav.getSource()).setLimit(((Integer)event.getNewValue()).intValue());
      }

   }
}
