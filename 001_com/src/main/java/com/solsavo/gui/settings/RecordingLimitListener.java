/*
 * When the callback reports true, dismisses the recording transaction-limit warning in the user
 * interface configuration and saves the configuration at once; a false state changes nothing.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BooleanCallback;

final class RecordingLimitListener implements BooleanCallback {
    private RecordingSettingsPanel.LimitsPanel panel;

    RecordingLimitListener(RecordingSettingsPanel.LimitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onStateChanged(boolean state) {
        if (state) {
            CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().dismissWarning("recording.limit.transactions");
            CharlesContext.getInstance().saveConfig();
        }
    }
}
