/*
 * Shows the throttling item's stop text while the reported new value is true and its start text
 * when it is false. Every event that reaches it must carry a non-null Boolean, or the cast and
 * unboxing throw.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class ThrottleMenuTextListener implements PropertyChangeListener
{
    private JMenuItem menuItem;

    ThrottleMenuTextListener(final ProxyMenu menu, final JMenuItem item)
    {
        super();
        menuItem = item;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent e)
    {
        if (((Boolean) e.getNewValue()).booleanValue())
            menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_THROTTLE_STOP));
        else
            menuItem.setText(BundleUtils.getString(Strings_.MENU_PROXY_THROTTLE_START));
    }
}
