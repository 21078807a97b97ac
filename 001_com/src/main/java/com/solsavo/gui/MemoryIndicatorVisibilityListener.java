/*
 * Shows or hides the frame's memory indicator label to match the boolean new value of each
 * property change it receives.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class MemoryIndicatorVisibilityListener implements PropertyChangeListener {

    private CharlesFrame frame;

    MemoryIndicatorVisibilityListener(CharlesFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a non-null Boolean, or the cast or unboxing throws.
        this.frame.memoryIndicatorLabel.setVisible(((Boolean) evt.getNewValue()).booleanValue());
    }

}
