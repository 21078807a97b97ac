/*
 * Applies a chosen throttling preset to the controller and then refreshes the controller's
 * controls. Only newly selected NamedNetworkCharacteristics items are applied, and only while the
 * controller is not running its own update.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.solsavo.config.NamedNetworkCharacteristics;
import com.solsavo.config.ThrottlingProfile;

final class ThrottlePresetItemListener implements ItemListener {
    private ThrottleSettingsPanel panel;
    private GlobalThrottlePanel controller;

    ThrottlePresetItemListener(GlobalThrottlePanel controller, ThrottleSettingsPanel panel) {
        this.controller = controller;
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent ie) {
        // selections made while the controller itself is updating are not applied
        if (ie.getStateChange() == 1 && !controller.updating) {
            Object item = ie.getItem();
            if (item instanceof NamedNetworkCharacteristics) {
                ThrottlingProfile characteristics = (NamedNetworkCharacteristics) item;
                controller.applyProfile(characteristics);
            }
        }
        // Runs for every event, deselections and skipped selections included, so the controls are
        // refreshed even when no profile was applied.
        controller.updateControls();
    }
}
