/*
 * Toggles the system proxy setting from a checkbox menu item. If the setting is on, it is turned
 * off. Otherwise the Linux proxy is enabled, and if that returns false the proxy settings are
 * shown.
 */
package com.solsavo.gui;

import com.solsavo.LinuxProxySettings;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.proxysettings.MozillaProxySettings;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyMenuItemListener implements ItemListener {
    private CheckboxMenuItem item;

    ProxyMenuItemListener(CheckboxMenuItem item) {
        this.item = item;
    }

    public final void itemStateChanged(ItemEvent e) {
        if (MozillaProxySettings.isEnabled()) {
            MozillaProxySettings.disable();
        } else {
            if (!(LinuxProxySettings.enableLinuxProxy())) {
                ProxyMenu.showProxySettings();
            }
        }
        // Reads the state back from the setting rather than from the click, so the tick reflects
        // what actually happened.
        item.setState(MozillaProxySettings.isEnabled());
    }
}
