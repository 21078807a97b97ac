/*
 * Copies a Boolean property change onto a toggle button. The new value sets the button's selection
 * and switches its tooltip between "Start" and "Stop" followed by the label, so with the label
 * "Recording", true reads "Stop Recording".
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JToggleButton;

final class ToggleTooltipListener implements PropertyChangeListener
{
    private JToggleButton button;

    private String label;

    ToggleTooltipListener(FrameOwner owner, JToggleButton button, String label)
    {
        this.button = button;
        this.label = label;

        Objects.requireNonNull(owner);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent pcevent)
    {
        // The cast and unboxing require the new value to be a non-null Boolean.
        boolean selected = (Boolean) pcevent.getNewValue();
        button.setSelected(selected);
        button.setToolTipText((selected ? "Stop " : "Start ") + label);
    }
}
