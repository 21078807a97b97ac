/*
 * Installs or removes the tray icon when a boolean property changes, handing the frame to the tray
 * utilities.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class TrayIconToggleListener implements PropertyChangeListener {
    private CharlesFrame frame;

    TrayIconToggleListener(CharlesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Both calls are no-ops in the matching state: install when an icon is already present or
        // the tray is unsupported, and uninstall when none is present.
        if ((boolean) evt.getNewValue()) {
            TrayIconUtils.install(frame);
        } else {
            TrayIconUtils.uninstall(frame);
        }
    }
}
