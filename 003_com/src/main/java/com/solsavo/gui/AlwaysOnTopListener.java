/*
 * Forwards a boolean property change to the frame, so the frame's always-on-top setting follows
 * that property's new value.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class AlwaysOnTopListener implements PropertyChangeListener {
    private CharlesFrame frame;

    AlwaysOnTopListener(CharlesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value is cast and unboxed, so it must be a non-null Boolean or this throws.
        frame.setAlwaysOnTop((boolean) evt.getNewValue());
    }
}
