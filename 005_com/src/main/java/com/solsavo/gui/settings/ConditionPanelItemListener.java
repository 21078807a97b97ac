/*
 * Asks the highlight ConditionPanel to recompute its condition on every item state change, for
 * selection and deselection alike.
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
    public final void itemStateChanged(ItemEvent event) {
        this.panel.updateCondition();
    }
}
