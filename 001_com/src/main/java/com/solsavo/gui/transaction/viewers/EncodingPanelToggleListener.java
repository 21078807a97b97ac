/*
 * Enables the message-mode panel only while the item it listens to is selected. ProtobufTypePanel
 * attaches it to the Binary radio button.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.lib.EnableAwareJPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EncodingPanelToggleListener implements ItemListener {

    private EnableAwareJPanel panel;
    private ProtobufTypePanel owner;

    EncodingPanelToggleListener(ProtobufTypePanel owner, EnableAwareJPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Both SELECTED and DESELECTED events arrive here, so the panel follows every change.
        this.panel.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
    }
}
