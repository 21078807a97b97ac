/*
 * Enables a toggle button only while the property's new value is a SessionFrame; any other
 * component, or null, disables it.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

final class SessionButtonEnabler implements PropertyChangeListener {
    private JToggleButton button;
    private ToolbarHost    host;

    SessionButtonEnabler(ToolbarHost host, JToggleButton button) {
        this.host = host;
        this.button = button;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        // The new value must be a JComponent or null; any other type throws ClassCastException at
        // this cast.
        JComponent newComponent = (JComponent) e.getNewValue();
        button.setEnabled((newComponent != null) && (newComponent instanceof SessionFrame));
    }
}
