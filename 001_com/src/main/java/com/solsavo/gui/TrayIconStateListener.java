/*
 * Updates the tray on a property change. A non-null new value means recording: it checks the menu
 * item, sets the shared recording flag and replaces the tray image.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TrayIconStateListener implements PropertyChangeListener {
    private CheckboxMenuItem item;
    private TrayIconUtils state;
    private TrayIcon icon;

    TrayIconStateListener(CheckboxMenuItem checkboxMenuItem, TrayIconUtils trayIconUtils, TrayIcon trayIcon) {
        this.item = checkboxMenuItem;
        this.state = trayIconUtils;
        this.icon = trayIcon;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        boolean z = propertyChangeEvent.getNewValue() != null;
        this.item.setState(z);
        // Sets the flag before asking for the icon, so getIcon is called with the updated state.
        this.state.recording = z;
        this.icon.setImage(this.state.getIcon());
    }
}
