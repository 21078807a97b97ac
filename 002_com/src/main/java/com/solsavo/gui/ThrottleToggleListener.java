/*
 * Turns throttling on when the button becomes selected and off when it is deselected.
 */
package com.solsavo.gui;

import com.solsavo.ProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ThrottleToggleListener implements ItemListener {

    ThrottleToggleListener(ToolbarHost toolBar, ProxyManager changeTarget) {
        pm = changeTarget;
        Objects.requireNonNull(toolBar);
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            // The guard skips a redundant enable when throttling is already on, as when
            // ThrottleButtonUpdater selects the button to echo a model change; disabling is done
            // unconditionally.
            if (!pm.isThrottling()) {
                pm.setThrottling(true);
            }
        } else {
            pm.setThrottling(false);
        }
    }

    private ProxyManager pm;
}
