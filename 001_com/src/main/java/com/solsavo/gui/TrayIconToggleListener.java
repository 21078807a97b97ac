/*
 * Installs the frame's tray icon when the changed property becomes true and uninstalls it when
 * false; the new value must be a non-null Boolean.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TrayIconToggleListener implements PropertyChangeListener {
    private CharlesFrame frame;

    TrayIconToggleListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        if (((Boolean) e.getNewValue()).booleanValue()) {
            TrayIconUtils.install(frame);
        } else {
            TrayIconUtils.uninstall(frame);
        }
    }
}
