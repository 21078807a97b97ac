/*
 * Keeps the port forwarding form's source address field enabled only while its checkbox is
 * selected, reading the checkbox each time its item state changes.
 */
package com.solsavo.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressToggleListener implements ItemListener {
      private PortForwardingTool.MySettingsPanel.PortForwardingFormPanel panel;

      SourceAddressToggleListener( PortForwardingTool.MySettingsPanel.PortForwardingFormPanel panel) {
       this.panel = panel;
    }

                @Override
   public final void itemStateChanged(ItemEvent e) {
      this.panel.sourceAddress.setEnabled(this.panel.sourceAddressEnabled.isSelected());
   }
}
