/*
 * Copies a bound "enabled" property onto the checked state of an AWT checkbox menu item.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CheckboxEnabledListener implements PropertyChangeListener {
    private CheckboxMenuItem menuItem;

    CheckboxEnabledListener(CheckboxMenuItem item) {
        this.menuItem = item;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Other property names are ignored. For "enabled", the new value must be a non-null
        // Boolean for the cast to succeed.
        if (event.getPropertyName().equals("enabled")) {
            this.menuItem.setState((Boolean) event.getNewValue());
        }
    }
}
