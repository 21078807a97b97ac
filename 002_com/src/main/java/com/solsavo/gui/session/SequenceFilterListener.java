/*
 * When the watched item's state changes, re-runs the frame's sequence filter and then stores the
 * selected state of the frame's sequenceFocusFilter in the user-interface configuration as the
 * sequence focus filter setting.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class SequenceFilterListener implements ItemListener {
   private UserInterfaceConfiguration configuration;
   private AbstractSessionFrame frame;

   SequenceFilterListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
      this.configuration = configuration;
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      this.frame.triggerSequenceFilter();
      this.configuration.setSequenceFocusFilter(this.frame.sequenceFocusFilter.isSelected());
   }
}
