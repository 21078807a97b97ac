/*
 * Reacts to the frame's unencrypted-sequence checkbox. On each change it reruns the frame's
 * sequence filter, then stores the checkbox's selected state in the user interface configuration.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class EditableTransactionListener implements ItemListener {
   private UserInterfaceConfiguration configuration;
   private AbstractSessionFrame frame;

   EditableTransactionListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
      super();
      this.configuration = configuration;
      this.frame = (AbstractSessionFrame)Objects.requireNonNull(frame);
   }

   @Override
   public final void itemStateChanged(ItemEvent itemEvent) {
      // The filter runs before the setting is written, so the view updates even if storing the
      // setting fails.
      this.frame.triggerSequenceFilter();
      this.configuration.setSequenceUnencryptedFilter(this.frame.sequenceUnencryptedFilter.isSelected());
   }
}
