/*
 * Base class for configuration objects that supports java.beans property change listeners. Its
 * PropertyChangeSupport is created on the first listener registration. Firing and removal do
 * nothing until a listener has been added, so subclasses can call firePropertyChange at any time.
 * init is an empty default that subclasses may override.
 */
package com.solsavo.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import com.xk72.core.PropertyListenerRegistry;

import lombok.Data;

@Data
public abstract class AbstractConfiguration implements SavePromptHandler, PropertyListenerRegistry {

    /**
     * Transient, so Java serialization leaves it out; it stays null until the first add call.
     */
    private transient PropertyChangeSupport propertyChangeSupport;

    @Override
    public void init(final Configuration config) {}

    /**
     * Synchronized, so two first registrations at the same moment cannot each create a support
     * object and lose a listener.
     */
    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    public synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Returns silently if no listener has ever been added. PropertyChangeSupport itself skips the
     * notice when the old and new values are equal and non-null.
     */
    protected final void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

}
