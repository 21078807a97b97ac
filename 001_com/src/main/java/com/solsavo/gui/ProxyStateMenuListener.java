/*
 * Mirrors the proxyEnabled property onto a checkbox menu item. Other property names are ignored,
 * and the new value must be a non-null Boolean.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProxyStateMenuListener implements PropertyChangeListener {
    private CheckboxMenuItem item;

    ProxyStateMenuListener(CheckboxMenuItem item) {
        this.item = item;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("proxyEnabled")) {
            item.setState((Boolean) e.getNewValue());
        }
    }
}
