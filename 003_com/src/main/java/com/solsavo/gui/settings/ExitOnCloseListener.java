/*
 * Terminates the JVM with status zero once the window it is attached to has closed; the settings
 * panel argument is only null-checked.
 */
package com.solsavo.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

final class ExitOnCloseListener extends WindowAdapter {
    ExitOnCloseListener(SettingsPanel settingsPanel) {
        Objects.requireNonNull(settingsPanel);
    }

    @Override
    public final void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
