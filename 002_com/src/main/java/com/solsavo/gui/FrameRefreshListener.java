/*
 * Refreshes the main frame on any change of the property it is registered for, ignoring the
 * event's name and values.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class FrameRefreshListener implements PropertyChangeListener {
    private CharlesFrame frame;

    FrameRefreshListener(CharlesFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        this.frame.refresh();
    }
}
