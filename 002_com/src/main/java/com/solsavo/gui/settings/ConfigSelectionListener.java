package com.solsavo.gui.settings;

import com.solsavo.config.ThrottlingConfiguration;
import com.solsavo.config.ThrottlePreset;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ConfigSelectionListener implements ItemListener {
    /*
     * The form that owns the preset combo-box.
     */
    private ThrottlePresetForm owner;

    ConfigSelectionListener(ThrottlePresetForm owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /*
     * Fill in the view with field values taken from the selected item in the
     * preset combo-box, unless the form is already updating itself.
     */
    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Deselection events, and selections made while the owner is updating itself, never load a
        // preset.
        if ((e.getStateChange() == ItemEvent.SELECTED) && !owner.updating) {
            Object selectedItem = e.getItem();
            // Only ThrottlePreset items are loaded into the fields. Any other item leaves the
            // fields as they are.
            if (selectedItem instanceof ThrottlePreset) {
                owner.loadConfiguration((ThrottlingConfiguration) (ThrottlePreset) selectedItem);
            }
        }
        // Runs for every event, including deselection and events fired while the owner is
        // updating.
        owner.updateControls();
    }
}
