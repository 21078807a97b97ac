/*
 * Enables the minimise-to-tray option only while the show-tray-icon box is selected, re-evaluating
 * on every change event from the watched control.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TrayIconOptionListener implements ChangeListener {
    private UISettingsPanel panel;

    TrayIconOptionListener(UISettingsPanel settingsPanel) {
        Objects.requireNonNull(settingsPanel);
        this.panel = settingsPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        this.panel.bMinimiseToTray.setEnabled(this.panel.bShowTrayIcon.isSelected());
    }
}
