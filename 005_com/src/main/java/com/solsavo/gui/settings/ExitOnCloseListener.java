/*
 * Ends the whole JVM with status 0 through System.exit once the watched window has closed.
 */
package com.solsavo.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter {
    private SettingsPanel panel;

    ExitOnCloseListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void windowClosed(WindowEvent event) {
        System.exit(0);
    }
}
