/*
 * Keeps the max-requests field of a LimitsPanel enabled only while its limit-history checkbox is
 * checked, re-reading that checkbox on every item event it receives.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LimitsMaxTransactionsToggleListener implements ItemListener
{
  private RecordingSettingsPanel.LimitsPanel limitsPanel;
  private RecordingSettingsPanel recordingSettingsPanel;
  
  LimitsMaxTransactionsToggleListener(RecordingSettingsPanel.LimitsPanel limitsPanel, RecordingSettingsPanel recordingSettingsPanel)
  {
    this.limitsPanel = limitsPanel;
    this.recordingSettingsPanel = recordingSettingsPanel;
  }
  
  @Override
  public final void itemStateChanged(ItemEvent e)
  {
    // Reads the checkbox itself rather than the event's state, so the field and box end up in
    // step.
    limitsPanel.fMaxTransactions.setEnabled(limitsPanel.cbLimit.isSelected());
  }
}
