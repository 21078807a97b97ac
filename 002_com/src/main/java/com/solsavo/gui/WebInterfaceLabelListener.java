/*
 * Shows the frame's web interface indicator label while the watched property is true and hides it
 * otherwise.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class WebInterfaceLabelListener implements PropertyChangeListener {
    private CharlesFrame frame;

    WebInterfaceLabelListener(CharlesFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Identity check against Boolean.TRUE, so null, false or a separately created true Boolean
        // hides the label.
        this.frame.webInterfaceIndicatorLabel.setVisible(event.getNewValue() == Boolean.TRUE);
    }
}
