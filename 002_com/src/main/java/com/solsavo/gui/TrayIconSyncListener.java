/*
 * Mirrors a boolean property onto a tray menu checkbox, the owner's throttling flag and the tray
 * icon image.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TrayIconSyncListener implements PropertyChangeListener {
    private CheckboxMenuItem menuItem;
    private TrayIconUtils owner;
    private TrayIcon trayIcon;

    TrayIconSyncListener(CheckboxMenuItem menuItem, TrayIconUtils owner, TrayIcon trayIcon) {
        this.menuItem = menuItem;
        this.owner = owner;
        this.trayIcon = trayIcon;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Unboxing throws if the new value is null or is not a Boolean.
        boolean value = (Boolean)event.getNewValue();
        this.menuItem.setState(value);
        this.owner.throttling = value;
        // Runs after the flag is stored, so the icon is reloaded with the new state in place.
        this.trayIcon.setImage(this.owner.loadIcon());
    }
}
