/*
 * Item listener that enables the given panel while the observed button is selected and disables it
 * on deselection. The PayloadOptionsPanel argument is not stored.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.lib.EnableAwareJPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EnableOnSelectListener implements ItemListener {
    private EnableAwareJPanel panel;

    EnableOnSelectListener(PayloadOptionsPanel payloadOptionsPanel, final EnableAwareJPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent evt) {
        // Only SELECTED enables the panel; DESELECTED disables it.
        panel.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
    }
}
