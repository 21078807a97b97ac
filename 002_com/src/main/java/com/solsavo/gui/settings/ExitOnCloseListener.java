package com.solsavo.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

final class ExitOnCloseListener extends WindowAdapter {
    ExitOnCloseListener(SettingsPanel panel) {
        Objects.requireNonNull(panel);
    }

    /*
     * Exits the virtual machine when the window is closed.
     *
     * @param e the event that caused this method to be called.
     */
    @Override
    public final void windowClosed(WindowEvent e) {
        // windowClosed fires only after the window is disposed. It then ends the whole process
        // with status 0.
        System.exit(0);
    }
}
