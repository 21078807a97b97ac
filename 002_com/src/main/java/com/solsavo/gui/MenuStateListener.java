package com.solsavo.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MenuStateListener implements PropertyChangeListener {

    private CheckboxMenuItem item;

    MenuStateListener(CheckboxMenuItem item) {
        super();

        this.item = item;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Only "enabled" changes reach the checkbox. The new value must be a non-null Boolean.
        if(event.getPropertyName().equals("enabled")) {
            item.setState((Boolean) event.getNewValue());
        }
    }

}
