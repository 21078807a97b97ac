/*
 * Re-runs the condition panel's regex validation on every item event, whether it reports a
 * selection or a deselection.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ConditionPanelItemListener implements ItemListener {
    private HighlightSettingsPanel.ConditionPanel panel;

    ConditionPanelItemListener(HighlightSettingsPanel.ConditionPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent ie) {
        panel.validateRegex();
    }
}
