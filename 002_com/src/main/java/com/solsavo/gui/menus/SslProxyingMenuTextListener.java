/*
 * Switches the SSL proxying menu label using a property change's new value: true shows the stop
 * text and false shows the start text. The property name is not checked and the value is cast and
 * unboxed, so a null or non-Boolean value throws.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class SslProxyingMenuTextListener implements PropertyChangeListener
{
    private JMenuItem menuItem;

    SslProxyingMenuTextListener(final ProxyMenu menu, final JMenuItem item)
    {
        super();
        menuItem = item;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent e)
    {
        if (((Boolean) e.getNewValue()).booleanValue())
            menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_SSLPROXYING_STOP));
        else
            menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_SSLPROXYING_START));
    }
}
