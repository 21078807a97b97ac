/*
 * Shows or hides the frame's memory indicator label to match the property's new Boolean value. A
 * null value would fail on unboxing.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MemoryIndicatorListener implements PropertyChangeListener {
    private CharlesFrame      frame;

    MemoryIndicatorListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        frame.memoryIndicatorLabel.setVisible((Boolean) e.getNewValue());
    }
}
