/*
 * Keeps a check box menu item in step with an "enabled" property by setting its check mark to the
 * property's new value; events for other property names are ignored.
 */
package com.solsavo.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class EnabledSyncListener implements PropertyChangeListener {
    private JCheckBoxMenuItem checkBoxItem;
    private ItemListener listener;
    private ProxyMenu menu;

    EnabledSyncListener(ProxyMenu menu, JCheckBoxMenuItem checkBoxItem, ItemListener listener) {
        this.menu = menu;
        this.checkBoxItem = checkBoxItem;
        this.listener = listener;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        if (propertychangeevent.getPropertyName().equals("enabled")) {
            // The listener is detached around setSelected so that this programmatic change does
            // not reach it as a user click. The new value must be a Boolean or the cast fails.
            this.checkBoxItem.removeItemListener(this.listener);
            this.checkBoxItem.setSelected(((Boolean) propertychangeevent.getNewValue()).booleanValue());
            this.checkBoxItem.addItemListener(this.listener);
        }
    }
}
