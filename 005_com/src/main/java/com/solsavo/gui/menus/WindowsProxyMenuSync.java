/*
 * Copies the Windows system proxy's enabled state into its menu checkbox whenever the settings
 * report an enabled change.
 */
package com.solsavo.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class WindowsProxyMenuSync implements PropertyChangeListener{

    private JCheckBoxMenuItem checkBoxItem;
    private ItemListener listener;
    private ProxyMenu menu;

    WindowsProxyMenuSync( ProxyMenu menu, JCheckBoxMenuItem checkBoxItem, ItemListener listener ) {
        this.menu = menu;
        this.checkBoxItem = checkBoxItem;
        this.listener = listener;
    }

    @Override
    public final void propertyChange( PropertyChangeEvent evt ) {
        if ( evt.getPropertyName().equals("enabled") ) {
            // The item listener is removed around setSelected so that this programmatic change
            // does not fire it as though the user had clicked, and it is added back afterwards.
            checkBoxItem.removeItemListener(listener);
            checkBoxItem.setSelected( ((Boolean)evt.getNewValue()).booleanValue() );
            checkBoxItem.addItemListener(listener);
        }
    }

}
