/*
 * Enables the maximum-messages field only while the limit-messages check box is ticked, re-reading
 * the box on every item event instead of using the event's own state.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class RecordingMessagesLimitListener implements ItemListener {
    private RecordingSettingsPanel.LimitsPanel panel;

    RecordingMessagesLimitListener(RecordingSettingsPanel.LimitsPanel limitsPanel) {
        Objects.requireNonNull(limitsPanel);
        this.panel = limitsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        this.panel.fMaxMessages.setEnabled(this.panel.cbLimitMessages.isSelected());
    }
}
