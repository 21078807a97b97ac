/*
 * Keeps a sub-settings dialog placed relative to a window. Each time the watched component moves,
 * the dialog is repositioned with setLocationRelativeTo against that window.
 */
package com.solsavo.gui.settings;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogPositionListener
        extends ComponentAdapter {

    private Window window;
    private SettingsDialog.SubSettingsDialog dialog;

    DialogPositionListener(SettingsDialog.SubSettingsDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    @Override
    public final void componentMoved(ComponentEvent componentEvent) {
        dialog.setLocationRelativeTo(window);
    }
}
