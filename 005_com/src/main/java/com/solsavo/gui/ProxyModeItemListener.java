/*
 * Toggles the system proxy on Windows from a checkbox menu item.
 */
package com.solsavo.gui;

import com.solsavo.ProxySettings;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.windows.WindowsProxySettings;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyModeItemListener implements ItemListener {
    private CheckboxMenuItem menuItem;

    ProxyModeItemListener(CheckboxMenuItem item) {
        this.menuItem = item;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // The direction comes from the current system setting, not from the event's state. If
        // enabling fails, an error about the inactive proxy is shown.
        if (!WindowsProxySettings.isEnabled()) {
            if (!ProxySettings.applyWindowsProxy()) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            WindowsProxySettings.disable();
        }
        // Re-reads the real setting, so a failed enable leaves the item unchecked.
        this.menuItem.setState(WindowsProxySettings.isEnabled());
    }
}
