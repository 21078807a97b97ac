/*
 * Mirrors the throttling property onto a button: the new value sets the selection, and the tooltip
 * reads "Stop Throttling" when true and "Start Throttling" otherwise.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractButton;

final class ThrottleButtonUpdater implements PropertyChangeListener {

    ThrottleButtonUpdater(ToolbarHost toolBar, AbstractButton abstractButton) {
        button = abstractButton;
        Objects.requireNonNull(toolBar);
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Unboxing a null new value throws NullPointerException, so the property must always be
        // fired with a Boolean.
        boolean flag = (Boolean)propertyChangeEvent.getNewValue();
        button.setSelected(flag);
        button.setToolTipText((flag ? "Stop" : "Start") + " Throttling");
    }

    private AbstractButton button;
}
