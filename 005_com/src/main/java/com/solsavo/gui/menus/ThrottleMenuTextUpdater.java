/*
 * Switches the throttle menu item between its stop and start labels, following the proxy manager's
 * throttling property.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class ThrottleMenuTextUpdater implements PropertyChangeListener {

    private JMenuItem menuItem;
    private ProxyMenu menu;

    ThrottleMenuTextUpdater( ProxyMenu menu, JMenuItem menuItem ) {
        this.menu = menu;
        this.menuItem = menuItem;
    }

    @Override
    public final void propertyChange( PropertyChangeEvent evt ) {
        // The new value is cast to Boolean and unboxed, so the property must carry a Boolean; a
        // null value would throw a NullPointerException here.
        if ( ((Boolean)evt.getNewValue()).booleanValue() ) {
            menuItem.setText( com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_THROTTLE_STOP) );                
        } else {
            menuItem.setText( com.solsavo.i18n.BundleUtils.getString(Strings_.MENU_PROXY_THROTTLE_START) );
        }
    }

}
