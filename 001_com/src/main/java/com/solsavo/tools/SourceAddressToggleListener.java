/*
 * Checkbox listener in the reverse proxy form that enables the source address field only while its
 * checkbox is selected.
 */
package com.solsavo.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressToggleListener implements ItemListener {

  private ReverseProxiesTool$MySettingsPanel panel;
  private ReverseProxiesTool$MySettingsPanel$ReverseProxyFormPanel formPanel;
  
  SourceAddressToggleListener(ReverseProxiesTool$MySettingsPanel$ReverseProxyFormPanel formPanel, ReverseProxiesTool$MySettingsPanel panel) {
    this.formPanel = formPanel;
    this.panel = panel;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    // The field state follows the checkbox's current selection rather than the event's state
    // change, so repeated events keep the two in sync.
    formPanel.sourceAddress.setEnabled(formPanel.sourceAddressEnabled.isSelected());
  }

}
