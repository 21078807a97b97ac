/*
 * Enables a toggle button only while the component given as a property change's new value is a
 * SessionFrame, and disables it for any other component or null.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

final class SessionButtonEnabler implements PropertyChangeListener {

    private JToggleButton button;

    SessionButtonEnabler(final ToolbarHost bar, final JToggleButton button) {
        this.button = button;
        // The bar is only checked for null; it is not kept.
        Objects.requireNonNull(bar);
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        final JComponent newComp = (JComponent)event.getNewValue();
        button.setEnabled(newComp != null && newComp instanceof SessionFrame);
    }
}
