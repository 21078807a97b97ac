package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BooleanCallback;

import java.util.Objects;

/**
 * "Don't show again" of the recording limit notice: a ticked box records the warning "recording.limit.messages" as
 * seen, so the notice is not shown again, and saves the configuration.
 */
final class RecordingMessagesLimitDialogListener implements BooleanCallback {

    RecordingMessagesLimitDialogListener(RecordingSettingsPanel.LimitsPanel panel) {
        Objects.requireNonNull(panel);
    }

    @Override
    public final void onStateChanged(boolean dontShowAgain) {
        if (dontShowAgain) {
            CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().dismissWarning("recording.limit.messages");
            CharlesContext.getInstance().saveConfig();
        }
    }
}
