/*
 * Reacts to the system proxy check box: selecting checks that a system proxy is available and
 * shows an error if not, and deselecting disables the Windows proxy settings.
 */
package com.solsavo.gui.menus;

import com.solsavo.ProxyState;
import com.solsavo.windows.WindowsProxySettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SystemProxyItemListener implements ItemListener {
    private ProxyMenu menu;

    SystemProxyItemListener(ProxyMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemevent) {
        // 1 equals ItemEvent.SELECTED.
        if (itemevent.getStateChange() == 1) {
            if (!ProxyState.isSystemProxyAvailable()) {
                ProxyMenu.showInactiveProxyError();
            }
        } else {
            WindowsProxySettings.disable();
        }
    }
}
