/*
 * Calls refreshThrottling on the controller whenever an item becomes selected; deselection events
 * are ignored, so one combo change gives a single refresh.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ItemSelectedTrigger implements ItemListener {

    private SettingsController target;

    ItemSelectedTrigger(SettingsController field) {
        this.target = Objects.requireNonNull(field);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            target.refreshThrottling();
        }
    }
}
