/*
 * Action listener that flips a boolean setting each time it fires and then asks the context's
 * proxy manager to reconfigure.
 */
package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.config.BooleanSetting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxyToggleListener implements ActionListener {
   private BooleanSetting config;
   private CharlesContext context;
   private ProxyMenu menu;

   ProxyToggleListener(ProxyMenu menu, BooleanSetting booleanSetting, CharlesContext context) {
      this.menu = menu;
      this.config = booleanSetting;
      this.context = context;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      // The value is inverted before reconfigure is called, and each event inverts it once, so two
      // events in a row restore the original value.
      this.config.setValue(!this.config.getValue());
      this.context.getProxyManager().reconfigure();
   }
}
