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
        // The new value must be a FocusConfiguration. Each change replaces the hosts model's list
        // with its hosts.
        FocusConfiguration config = (FocusConfiguration) evt.getNewValue();
        owner.hostsModel.setHosts(config.getHosts());
    }
}
