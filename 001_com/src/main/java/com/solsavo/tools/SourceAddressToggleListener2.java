/*
 * On each item event it receives, enables the source address field only while its checkbox is
 * selected.
 */
package com.solsavo.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressToggleListener2 implements ItemListener {
  private PortForwardingTool.MySettingsPanel settingsPanel;
  private PortForwardingTool.MySettingsPanel.PortForwardingFormPanel formPanel;

  SourceAddressToggleListener2(
      PortForwardingTool.MySettingsPanel.PortForwardingFormPanel formPanel,
      PortForwardingTool.MySettingsPanel settingsPanel) {
    this.formPanel = formPanel;
    this.settingsPanel = settingsPanel;
  }

  @Override
  public final void itemStateChanged(ItemEvent event) {
    // Reads the checkbox state, not the event, so any item event resyncs the field.
    this.formPanel.sourceAddress.setEnabled(this.formPanel.sourceAddressEnabled.isSelected());
  }
}
