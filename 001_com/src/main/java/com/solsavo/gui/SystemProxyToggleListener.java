/*
 * Handles the menu item that turns the system-wide proxy on or off, and always sets the item's
 * check mark afterwards from what actually happened.
 */
package com.solsavo.gui;

import com.solsavo.SystemProxyManager;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.macos.MacOSManager;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SystemProxyToggleListener implements ItemListener {
    private CheckboxMenuItem item;

    SystemProxyToggleListener(CheckboxMenuItem checkboxMenuItem) {
        this.item = checkboxMenuItem;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        // Branches on the requested state: when selected, try to enable and report failure;
        // otherwise disable.
        boolean enabled = false;
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            enabled = SystemProxyManager.enableMacProxy();
            if (!enabled) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            MacOSManager.getInstance().disable();
        }
        // Deselecting leaves the item unchecked, and so does a failed enable, so the item shows
        // checked only when enableMacProxy returned true.
        this.item.setState(enabled);
    }
}
