/*
 * Applies a chosen named throttling preset to the controller and then refreshes the controller
 * state.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.NamedThrottlingConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ConfigItemSelectListener implements ItemListener {

    private SettingsController target;

    ConfigItemSelectListener(SettingsController field) {
        this.target = Objects.requireNonNull(field);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // While suppressEvents is set, a selection is not applied, so selection changes made
            // by code do not overwrite the current values.
            if (!target.suppressEvents) {
                Object configuration = e.getItem();
                if (configuration instanceof NamedThrottlingConfiguration) {
                    target.applyThrottling((NamedThrottlingConfiguration) configuration);
                }
            }
        }
        // Runs on every item event, whether selected, deselected or suppressed, so the controller
        // state is refreshed in each case.
        target.refreshState();
    }
}
