/*
 * Keeps a toggle button in step with a recording property: a non-null new value selects it, and
 * null deselects it. The tooltip switches between "Stop Recording" and "Start Recording" to match.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

final class RecordingButtonListener implements PropertyChangeListener {

    private JToggleButton toggleButton;
    private ToolbarHost owner;

    RecordingButtonListener(ToolbarHost owner, JToggleButton button) {
        this.owner = owner;
        this.toggleButton = button;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        boolean selected = event.getNewValue() != null;
        toggleButton.setSelected(selected);
        toggleButton.setToolTipText((selected ? "Stop" : "Start") + " Recording");
    }

}
