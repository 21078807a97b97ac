/*
 * When the recording limit is switched on, suppresses the transaction-limit warning in the warning
 * settings and saves the configuration; switching it off does nothing.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BooleanListener;

import java.util.Objects;

final class RecordingLimitListener implements BooleanListener {
  RecordingLimitListener(RecordingSettingsPanel.LimitsPanel panel) {
    Objects.requireNonNull(panel);
  }

  @Override
  public final void onToggle(boolean limitEnabled) {
    if (limitEnabled) {
      CharlesContext.getInstance().getConfiguration().getWarningSettings().suppress("recording.limit.transactions");
      // Saving right away makes the suppression persist without waiting for another save.
      CharlesContext.getInstance().saveConfig();
    }
  }
}
