package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JToggleButton;

final class ToggleButtonListener implements PropertyChangeListener {

    private JToggleButton button;
    private String text;

    /**
     * tabFrame is only null-checked, not kept.
     */
    ToggleButtonListener(ToolbarHost tabFrame, JToggleButton button, String text) {
        super();

        this.button = button;
        this.text = text;

        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        boolean b = (Boolean) event.getNewValue();
        button.setSelected(b);
        // The tooltip offers the opposite action, e.g. text "Recording" while on gives "Stop
        // Recording".
        button.setToolTipText((b ? "Stop " : "Start ") + text);
    }

}
