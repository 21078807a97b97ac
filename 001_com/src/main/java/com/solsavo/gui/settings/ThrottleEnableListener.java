/*
 * Asks the throttle controller to handle the enable choice whenever an item becomes selected.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottleEnableListener implements ItemListener {
    private ThrottleSettingsPanel panel;
    private GlobalThrottlePanel controller;

    ThrottleEnableListener(GlobalThrottlePanel controller, ThrottleSettingsPanel panel) {
        this.controller = controller;
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent ie) {
        // 1 is ItemEvent.SELECTED, so deselection events do not reach the controller.
        if (ie.getStateChange() == 1) {
            controller.onEnableSelected();
        }
    }
}
