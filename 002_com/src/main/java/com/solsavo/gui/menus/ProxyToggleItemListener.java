package com.solsavo.gui.menus;

import com.solsavo.ProxySettings;
import com.solsavo.mozilla.MozillaProxySettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The Mozilla Firefox proxy item: selecting it points Firefox at the proxy (an error when no proxy
 * server runs), deselecting it takes the setting out again.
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
            if (!ProxySettings.applyLinuxProxy())
            {
                ProxyMenu.showInactiveProxyError();
                return;
            }
        }
        else
            MozillaProxySettings.disable();
    }
}
