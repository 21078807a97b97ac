/*
 * Keeps a sub-settings dialog centred on a given window: each time the watched component moves,
 * the dialog is repositioned relative to that window, so it follows the window as the user drags
 * it.
 */
package com.solsavo.gui.settings;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

final class SubSettingsDialogCenterListener extends ComponentAdapter {
    private Window window;
    private SettingsDialog$SubSettingsDialog dialog;

    SubSettingsDialogCenterListener(SettingsDialog$SubSettingsDialog subSettingsDialog, Window window) {
        this.window = window;
        Objects.requireNonNull(subSettingsDialog);
        this.dialog = subSettingsDialog;
    }

    @Override
    public final void componentMoved(ComponentEvent component) {
        dialog.setLocationRelativeTo(window);
    }
}
