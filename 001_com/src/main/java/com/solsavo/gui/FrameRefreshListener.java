/*
 * Refreshes the frame on every property change it receives, without looking at the event's name or
 * values.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FrameRefreshListener implements PropertyChangeListener {
    private CharlesFrame frame;

    FrameRefreshListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        frame.refresh();
    }
}
