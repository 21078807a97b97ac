/*
 * Toggles the macOS system proxy from a checkbox menu item: when off it enables it through
 * Bootstrap and shows an error if that fails, when on it disables it.
 */
package com.solsavo.gui;

import com.solsavo.Bootstrap;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.system.MacOSSystemProxy;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyStateMenuItemListener implements ItemListener {

    ProxyStateMenuItemListener(CheckboxMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (!MacOSSystemProxy.isEnabled()) {
            if (!Bootstrap.enableMacOSProxy()) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            MacOSSystemProxy.disable();
        }
        // The checkbox is set from the proxy's actual state rather than the clicked state, so a
        // failed enable leaves it unchecked.
        menuItem.setState(MacOSSystemProxy.isEnabled());
    }

    private CheckboxMenuItem menuItem;
}
