/*
 * Keeps the record toggle in step with the recordingSession property: a non-null new session
 * selects the button and shows "Stop Recording", a null one clears it and shows "Start Recording".
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JToggleButton;

final class RecordButtonUpdater implements PropertyChangeListener {

    RecordButtonUpdater(ToolbarHost toolBar, JToggleButton toggleButton) {
        button = toggleButton;
        Objects.requireNonNull(toolBar);
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        boolean flag = propertyChangeEvent.getNewValue() != null;
        button.setSelected(flag);
        button.setToolTipText((flag ? "Stop" : "Start") + " Recording");
    }

    private JToggleButton button;
}
