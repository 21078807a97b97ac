/*
 * Keeps the source address field editable only while its enabling checkbox is selected, reading
 * the checkbox itself on every item event rather than the event's state.
 */
package com.solsavo.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class PortForwardingSourceAddressToggleListener implements ItemListener {
    private PortForwardingTool.MySettingsPanel.PortForwardingFormPanel panel;

    PortForwardingSourceAddressToggleListener(PortForwardingTool.MySettingsPanel.PortForwardingFormPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        this.panel.sourceAddress.setEnabled(this.panel.sourceAddressEnabled.isSelected());
    }
}
