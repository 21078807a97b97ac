/*
 * When the state turns true, it marks the recording message-limit setting as changed in the
 * application's recording configuration and then saves the configuration; a false state does
 * nothing.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BooleanCallback;

final class LimitsMessageCallback implements BooleanCallback {
   private RecordingSettingsPanel$LimitsPanel limitsPanel;

   LimitsMessageCallback(RecordingSettingsPanel$LimitsPanel panel) {
      limitsPanel = panel;
   }

   @Override
   public final void onStateChanged(boolean newState) {
      if (newState) {
         CharlesContext.getInstance().getConfiguration().getRecordingConfiguration()
                 .markChanged("recording.limit.messages");
         CharlesContext.getInstance().saveConfig();
      }
   }
}
