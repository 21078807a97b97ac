/*
 * Enables the limits panel's max-messages field exactly when the limit-messages checkbox is
 * ticked, checking again on every item state change.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MaxMessagesToggleListener implements ItemListener {
    private RecordingSettingsPanel settingsPanel;
    private RecordingSettingsPanel.LimitsPanel limitsPanel;

    MaxMessagesToggleListener(RecordingSettingsPanel.LimitsPanel limitsPanel, RecordingSettingsPanel settingsPanel) {
        this.limitsPanel = limitsPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // The checkbox is read directly instead of the event, so the field matches the box after
        // either transition.
        this.limitsPanel.fMaxMessages.setEnabled(this.limitsPanel.cbLimitMessages.isSelected());
    }
}
