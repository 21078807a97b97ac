/*
 * Enables or disables the name field of a highlight condition panel according to the condition
 * type just chosen, so only header conditions take a name.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.CategoryConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ConditionTypeListener implements ItemListener {

    private HighlightSettingsPanel$ConditionPanel panel;

    ConditionTypeListener(HighlightSettingsPanel$ConditionPanel field) {
        this.panel = Objects.requireNonNull(field);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, so only the newly selected item decides the state; the
        // cast assumes the source holds only ConditionType items.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            CategoryConfiguration.ConditionType conditionType = (CategoryConfiguration.ConditionType) e.getItem();
            switch (conditionType) {
                case REQUEST_METHOD:
                case RESPONSE_CODE:
                case TAG:
                    this.panel.name.setEnabled(false);
                    return;
                case REQUEST_HEADER:
                case RESPONSE_HEADER:
                    this.panel.name.setEnabled(true);
                    break;
                // Any other condition type leaves the field's enabled state unchanged.
                default:
                    break;
            }
        }
    }
}
