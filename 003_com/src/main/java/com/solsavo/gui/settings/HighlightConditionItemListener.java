/*
 * Rebuilds the highlight condition whenever a watched item control changes state.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class HighlightConditionItemListener implements ItemListener {
    private HighlightSettingsPanel$ConditionPanel panel;

    HighlightConditionItemListener(HighlightSettingsPanel$ConditionPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        // A combo box change fires both a deselect and a select event, so updateCondition can run
        // twice for one change.
        this.panel.updateCondition();
    }
}
