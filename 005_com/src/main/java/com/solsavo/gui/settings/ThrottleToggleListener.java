/*
 * Turns throttling on for a ThrottleTarget when the watched item becomes selected.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottleToggleListener
        implements ItemListener {

    private ThrottleTarget throttleTarget;
    private ThrottleSettingsPanel throttlePanel;

    ThrottleToggleListener(ThrottleTarget throttleTarget, ThrottleSettingsPanel throttlePanel) {
        this.throttleTarget = throttleTarget;
        this.throttlePanel = throttlePanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Deselection returns early, so unticking the item does not turn throttling off here.
        if (event.getStateChange() != ItemEvent.SELECTED) return;
        throttleTarget.enableThrottle();
    }
}
