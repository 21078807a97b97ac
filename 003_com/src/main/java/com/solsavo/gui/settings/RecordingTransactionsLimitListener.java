/*
 * Enables the maximum-transactions field only while the limit check box is ticked, reading the box
 * itself on every item event rather than the event's reported state.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class RecordingTransactionsLimitListener implements ItemListener {
    private RecordingSettingsPanel.LimitsPanel panel;

    RecordingTransactionsLimitListener(RecordingSettingsPanel.LimitsPanel limitsPanel) {
        Objects.requireNonNull(limitsPanel);
        this.panel = limitsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        this.panel.fMaxTransactions.setEnabled(this.panel.cbLimit.isSelected());
    }
}
