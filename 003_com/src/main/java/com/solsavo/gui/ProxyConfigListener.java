/*
 * Pushes the hosts of a changed focus configuration into the GUI context's session configuration;
 * only the host list is passed on.
 */
package com.solsavo.gui;

import com.solsavo.config.FocusConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ProxyConfigListener implements PropertyChangeListener {
    private CharlesGUIContext owner;

    ProxyConfigListener(CharlesGUIContext owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a FocusConfiguration; the session configuration then uses it.
        FocusConfiguration config = (FocusConfiguration) evt.getNewValue();
        // A null new value would throw here when getHosts is called.
        owner.sessionConfiguration.setConfiguration(config.getHosts());
    }
}
