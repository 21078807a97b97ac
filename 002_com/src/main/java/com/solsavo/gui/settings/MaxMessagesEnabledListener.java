/*
 * Keeps the maximum-messages field usable only while the limit check-box is ticked.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class MaxMessagesEnabledListener implements ItemListener {
    /*
     * The panel holding the limit check-box and the maximum messages field.
     */
    private RecordingSettingsPanel.LimitsPanel panel;

    MaxMessagesEnabledListener(RecordingSettingsPanel.LimitsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // The state is read from the check-box rather than from the event, so any item event gives
        // the same result.
        panel.fMaxMessages.setEnabled(panel.cbLimitMessages.isSelected());
    }
}
