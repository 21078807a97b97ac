/*
 * Shows the frame's web interface indicator only while the reported new value is Boolean.TRUE.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class WebInterfaceListener implements PropertyChangeListener {
    private CharlesFrame frame;

    WebInterfaceListener(CharlesFrame charlesFrame) {
        this.frame = charlesFrame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // The comparison is by identity with Boolean.TRUE, so null or any other value hides the
        // label.
        this.frame.webInterfaceIndicatorLabel.setVisible(propertyChangeEvent.getNewValue() == Boolean.TRUE);
    }
}
