/*
 * Mirrors a "proxyEnabled" property onto a check box menu item, so the check mark always shows the
 * property's latest value; other property names are ignored.
 */
package com.solsavo.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class ProxyEnabledSyncListener implements PropertyChangeListener {
    private JCheckBoxMenuItem checkBoxItem;
    private ItemListener listener;
    private ProxyMenu menu;

    ProxyEnabledSyncListener(ProxyMenu proxyMenu, JCheckBoxMenuItem checkBoxMenuItem, ItemListener itemListener) {
        this.menu = proxyMenu;
        this.checkBoxItem = checkBoxMenuItem;
        this.listener = itemListener;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        if (propertychangeevent.getPropertyName().equals("proxyEnabled")) {
            // Removing the item listener first keeps setSelected from firing it as though the user
            // had toggled the item. The listener is added back once the state is set.
            this.checkBoxItem.removeItemListener(this.listener);
            this.checkBoxItem.setSelected(((Boolean) propertychangeevent.getNewValue()).booleanValue());
            this.checkBoxItem.addItemListener(this.listener);
        }
    }
}
