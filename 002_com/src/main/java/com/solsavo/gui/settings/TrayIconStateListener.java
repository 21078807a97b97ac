package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the "minimise to tray" check-box usable only while "show tray icon" is selected.
 */
final class TrayIconStateListener implements ChangeListener {
    /*
     * The GUI settings panel that owns this change-listener.
     */
    private UISettingsPanel settingsPanel;

    TrayIconStateListener(UISettingsPanel settingsPanel) {
        // Fails here rather than on the first change event.
        Objects.requireNonNull(settingsPanel);
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
          /*
           * The "minimise to tray" option is only enabled while the "show tray icon" check-box is selected.
           */
        settingsPanel.bMinimiseToTray.setEnabled(settingsPanel.bShowTrayIcon.isSelected());
    }
}
