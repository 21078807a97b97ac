/*
 * Passes a toggle's selected state to a ProxyControl, and shows the proxy menu's inactive-proxy
 * error when apply returns false; the owner is only checked for null at construction.
 */
package com.solsavo.gui;

import com.solsavo.ProxyControl;
import com.solsavo.gui.menus.ProxyMenu;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ProxySwitchListener implements ItemListener
{
    private ProxyControl control;

    ProxySwitchListener(FrameOwner owner, ProxyControl control)
    {
        this.control = control;

        Objects.requireNonNull(owner);
    }

    @Override
    public final void itemStateChanged(ItemEvent itemevent)
    {
        // True for SELECTED, false for any other state change.
        boolean target = itemevent.getStateChange() == ItemEvent.SELECTED;
        if (!control.apply(target))
            ProxyMenu.showInactiveProxyError();
    }
}
