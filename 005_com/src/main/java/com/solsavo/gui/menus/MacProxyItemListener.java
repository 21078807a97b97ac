package com.solsavo.gui.menus;

import com.solsavo.ProxySettings;
import com.solsavo.macos.MacOsProxySettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MacProxyItemListener implements ItemListener {
    private ProxyMenu menu;

    MacProxyItemListener(ProxyMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemevent) {
        // A state change of 1 is ItemEvent.SELECTED. Selecting enables the macOS proxy and reports
        // an error when no protocol could be applied. Deselecting disables the macOS proxy settings.
        if (itemevent.getStateChange() == 1) {
            if (!ProxySettings.applyMacProxy()) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            MacOsProxySettings.getInstance().disable();
        }
    }
}
