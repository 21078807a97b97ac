/*
 * Mirrors a boolean property onto a toggle button: its selection follows the new value, and its
 * tooltip offers the opposite action.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractButton;

final class ThrottlingToggleListener implements PropertyChangeListener {
    private AbstractButton button;

    ThrottlingToggleListener(JwZn gUIManager, AbstractButton button) {
        this.button = button;
        // The manager is only null-checked, not stored.
        Objects.requireNonNull(gUIManager);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        boolean state = (Boolean) evt.getNewValue();
        button.setSelected(state);
        // A true value gives "Stop Throttling" and a false value gives "Start Throttling".
        button.setToolTipText((state ? "Stop" : "Start") + " Throttling");
    }

}
