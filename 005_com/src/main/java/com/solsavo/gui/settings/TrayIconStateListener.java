/*
 * Keeps the minimise-to-tray option enabled only while the show-tray-icon option is selected,
 * checking again on each change event.
 */
package com.solsavo.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TrayIconStateListener implements ChangeListener {
    private UISettingsPanel panel;

    TrayIconStateListener(UISettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        this.panel.bMinimiseToTray.setEnabled(this.panel.bShowTrayIcon.isSelected());
    }
}
