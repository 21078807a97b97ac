/*
 * Ties the max-transactions field to the limit checkbox: on every item change, the field is
 * enabled exactly when the checkbox is selected.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class MaxTransactionsToggleListener implements ItemListener {
  private RecordingSettingsPanel.LimitsPanel panel;

  MaxTransactionsToggleListener(RecordingSettingsPanel.LimitsPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public final void itemStateChanged(ItemEvent event) {
    this.panel.fMaxTransactions.setEnabled(this.panel.cbLimit.isSelected());
  }
}
