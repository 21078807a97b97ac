package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ConfigSelectionFollowListener implements ItemListener {
    /*
     * The form to notify.
     */
    private ThrottlePresetForm owner;

    ConfigSelectionFollowListener(ThrottlePresetForm owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /*
     * Notifies the form whenever an item becomes selected.
     *
     * @param event the item state change
     */
    @Override
    public final void itemStateChanged(ItemEvent event) {
        // A change of selection fires a deselect and then a select. Ignoring the deselect notifies
        // the owner once per change.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            owner.fieldsChanged();
        }
    }
}
