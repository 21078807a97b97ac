/*
 * Switches a menu item's label between the stop and start SSL proxying strings according to a
 * boolean property change.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class SslProxyingTextUpdater implements PropertyChangeListener {
    private JMenuItem item;
    private ProxyMenu menu;

    SslProxyingTextUpdater(ProxyMenu proxyMenu, JMenuItem menuItem) {
        this.menu = proxyMenu;
        this.item = menuItem;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        // The property name is not checked, so every event received must carry a Boolean new
        // value; true shows the stop text, false the start text.
        if (((Boolean) propertychangeevent.getNewValue()).booleanValue()) {
            this.item.setText(BundleUtils.getString(Strings_.MENU_PROXY_SSLPROXYING_STOP));
        } else {
            this.item.setText(BundleUtils.getString(Strings_.MENU_PROXY_SSLPROXYING_START));
        }
    }
}
