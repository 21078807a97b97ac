package com.solsavo.gui.menus;

import com.solsavo.Bootstrap;
import com.solsavo.platform.SystemProxy;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Selecting the item shows an error when the proxy is unavailable and otherwise does nothing here.
 * Deselecting it stops the system proxy.
 */
final class ProxyToggleItemListener implements ItemListener
{
    ProxyToggleItemListener(final ProxyMenu menu)
    {
        super();
    }

    @Override
    public final void itemStateChanged(final ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            if (!Bootstrap.isProxyAvailable())
            {
                ProxyMenu.showInactiveProxyError();
                return;
            }
        }
        else
            SystemProxy.stop();
    }
}
