package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BooleanListener;

import java.util.Objects;

/**
 * Records a dismissed warning once the user answers true.
 */
final class SaveMessageLimitListener implements BooleanListener {
    /**
     * The panel is only null-checked and is not kept.
     */
    SaveMessageLimitListener(RecordingSettingsPanel.LimitsPanel panel) {
        Objects.requireNonNull(panel);
    }

    /*
     * When the value is true, records the "recording.limit.messages" warning in the
     * user interface configuration and saves the configuration.
     */
    @Override
    public final void onResult(boolean newValue) {
        // A false result changes nothing. Saving straight after dismissing makes the dismissal
        // persist.
        if (newValue) {
            CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().dismissWarning("recording.limit.messages");
            CharlesContext.getInstance().saveConfig();
        }
    }
}
