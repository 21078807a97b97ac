package com.solsavo.gui;

import com.solsavo.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

final class SessionButtonEnabler implements PropertyChangeListener {

    private JToggleButton button;

    /**
     * tabFrame is only null-checked, not kept.
     */
    SessionButtonEnabler(ToolbarHost tabFrame, JToggleButton button) {
        super();

        this.button = button;

        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        JComponent c = (JComponent) event.getNewValue();
        // Enabled only while the new value is a SessionFrame. Null or any other component disables
        // it.
        button.setEnabled(c != null && c instanceof SessionFrame);
    }

}
