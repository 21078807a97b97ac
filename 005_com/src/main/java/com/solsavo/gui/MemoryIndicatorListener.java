/*
 * Shows or hides the frame's memory indicator label from a boolean property change. The property
 * name is not checked, so the new value must be a Boolean.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MemoryIndicatorListener implements PropertyChangeListener {
    private CharlesFrame frame;

    MemoryIndicatorListener(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        this.frame.memoryIndicatorLabel.setVisible(((Boolean) event.getNewValue()).booleanValue());
    }
}
