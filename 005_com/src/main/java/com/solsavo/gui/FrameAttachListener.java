/*
 * Installs the tray integration for the frame when a boolean property turns true, and removes it
 * when the property turns false.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FrameAttachListener implements PropertyChangeListener {
    private CharlesFrame frame;

    FrameAttachListener(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if (((Boolean) event.getNewValue()).booleanValue()) {
            TrayManager.install(this.frame);
            return;
        }
        TrayManager.uninstall(this.frame);
    }
}
