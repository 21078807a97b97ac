package com.solsavo.gui.menus;

import com.solsavo.ProxyState;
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
        // A state change of 1 is ItemEvent.SELECTED. Selecting only reports an error when the Mac
        // proxy is unavailable. Deselecting disables the macOS proxy settings.
        if (itemevent.getStateChange() == 1) {
            if (!ProxyState.isMacProxyAvailable()) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            MacOsProxySettings.getInstance().disable();
        }
    }
}
