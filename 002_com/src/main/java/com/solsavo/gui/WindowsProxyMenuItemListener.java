/*
 * Toggles the Windows system proxy from a checkbox menu item: when off it enables it through
 * Bootstrap and shows an error if that fails, when on it disables it.
 */
package com.solsavo.gui;

import com.solsavo.Bootstrap;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.windows.WindowsSystemProxy;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WindowsProxyMenuItemListener implements ItemListener {

    WindowsProxyMenuItemListener(CheckboxMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (!WindowsSystemProxy.isEnabled()) {
            if (!Bootstrap.enableWindowsProxy()) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            WindowsSystemProxy.disable();
        }
        // The checkbox is set from the proxy's actual state, not from the click, so a failed
        // enable leaves it unchecked.
        menuItem.setState(WindowsSystemProxy.isEnabled());
    }

    private CheckboxMenuItem menuItem;
}
