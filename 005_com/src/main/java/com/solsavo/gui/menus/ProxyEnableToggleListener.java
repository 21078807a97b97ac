package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxyEnableToggleListener implements ActionListener {
    private CharlesContext context;
    private ProxyMenu menu;

    ProxyEnableToggleListener(ProxyMenu proxyMenu, CharlesContext context) {
        this.menu = proxyMenu;
        this.context = context;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // Flips the manager's current value, not the menu item's state. A click therefore always
        // toggles the real throttling state.
        this.context.getProxyManager().setThrottling(!this.context.getProxyManager().isThrottling());
    }
}
