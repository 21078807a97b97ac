/*
 * Applies a checkbox's selection to the system proxy setting and shows an inactive-proxy error
 * when the setting reports the change did not take.
 */
package com.solsavo.gui;

import com.solsavo.SystemProxySetting;
import com.solsavo.gui.menus.ProxyMenu;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ProxyMenuItemListener implements ItemListener {
    private SystemProxySetting owner;

    ProxyMenuItemListener(ToolbarHost tabFrame, SystemProxySetting owner) {
        this.owner = owner;
        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // State change 1 is ItemEvent.SELECTED, so deselection passes false.
        boolean selected = event.getStateChange() == 1;
        if (!this.owner.setEnabled(selected)) {
            ProxyMenu.showInactiveProxyError();
        }

    }
}
