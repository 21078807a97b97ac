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
        // Branches on isAvailable(): when false, try to enable and report failure; when true,
        // disable.
        if (!MacOSManager.getInstance().isAvailable()) {
            if (!SystemProxyManager.enableMacProxy()) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            MacOSManager.getInstance().disable();
        }
        // The checkbox follows the resulting state, so a failed enable leaves it unchecked.
        this.item.setState(MacOSManager.getInstance().isAvailable());
    }
}
