/*
 * Enables the condition panel's name field for request and response header types and disables it
 * for request method, response code and tag types.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.CategoryConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ConditionTypeItemListener implements ItemListener {
    private HighlightSettingsPanel.ConditionPanel panel;

    ConditionTypeItemListener(HighlightSettingsPanel.ConditionPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent ie) {
        // Deselection events for the previous item are skipped, so the field follows only the
        // newly chosen type.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            CategoryConfiguration.ConditionType ct = (CategoryConfiguration.ConditionType) ie.getItem();
            // Any condition type not listed in these cases leaves the field as it was.
            switch (ct) {
                case REQUEST_METHOD:
                case RESPONSE_CODE:
                case TAG:
                    panel.name.setEnabled(false);
                    break;
                case REQUEST_HEADER:
                case RESPONSE_HEADER:
                    panel.name.setEnabled(true);
                    break;
            }
        }
    }
}
