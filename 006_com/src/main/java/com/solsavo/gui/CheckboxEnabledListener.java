/*
 * Keeps an AWT checkbox menu item in step with an "enabled" property. On each change named
 * "enabled", the new Boolean value becomes the item's checked state, and changes to other
 * properties are ignored.
 */
package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CheckboxEnabledListener implements PropertyChangeListener
{
    private CheckboxMenuItem item;

    CheckboxEnabledListener(CheckboxMenuItem checkbox)
    {
        this.item = checkbox;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent pcevent)
    {
        if (pcevent.getPropertyName().equals("enabled"))
            item.setState((Boolean) pcevent.getNewValue());
    }
}
