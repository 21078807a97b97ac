package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class MemoryIndicatorListener implements PropertyChangeListener {

    private CharlesFrame frame;

    MemoryIndicatorListener(CharlesFrame frame) {
        super();

        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // The new value must be a non-null Boolean.
        frame.memoryIndicatorLabel.setVisible((Boolean) event.getNewValue());
    }

}
