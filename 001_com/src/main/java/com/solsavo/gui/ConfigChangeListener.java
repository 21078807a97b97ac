/*
 * Keeps the GUI context's focus session in step with configuration: on each property change, the
 * new focus configuration's host list replaces the session's hosts.
 */
package com.solsavo.gui;

import com.solsavo.config.FocusConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ConfigChangeListener implements PropertyChangeListener {
    private CharlesGUIContext host;

    ConfigChangeListener(CharlesGUIContext host) {
        this.host = host;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        FocusConfiguration fc = (FocusConfiguration) e.getNewValue();
        host.focusSession.setHosts(fc.getHosts());
    }
}
