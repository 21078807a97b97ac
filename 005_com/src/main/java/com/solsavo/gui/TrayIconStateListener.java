/*
 * Reflects a boolean property in the tray. The property sets the checkbox item's state and the
 * tray manager's enabled flag, and the tray icon image is rebuilt to match.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TrayIconStateListener implements PropertyChangeListener {
    private CheckboxMenuItem menuItem;
    private TrayManager trayManager;
    private TrayIcon trayIcon;

    TrayIconStateListener(CheckboxMenuItem item, TrayManager manager, TrayIcon icon) {
        this.menuItem = item;
        this.trayManager = manager;
        this.trayIcon = icon;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        boolean booleanValue = (Boolean) event.getNewValue();
        this.menuItem.setState(booleanValue);
        // The flag is set before createIcon is called, so the new image is built from the new
        // state.
        this.trayManager.enabled = booleanValue;
        this.trayIcon.setImage(this.trayManager.createIcon());
    }
}
