/*
 * Base class for configuration beans that lets listeners watch property changes and gives
 * subclasses a hook to fire them. The listener registry is made only when the first listener is
 * added. Until then, removing a listener or firing a change does nothing. Subclasses call
 * firePropertyChange from their setters. init is an empty default that subclasses may override.
 */
package com.solsavo.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import com.xk72.io.PropertyChangeSource;

import lombok.Data;

@Data
public abstract class AbstractConfiguration implements ConfigInitializer, PropertyChangeSource {
	
	/**
	 * Made lazily by either add method and never reset to null afterwards. Being transient, Lombok
	 * leaves it out of the generated equals and hashCode, so two configurations with different
	 * listeners can still compare equal.
	 */
	private transient PropertyChangeSupport propertyChangeSupport;
	
	public AbstractConfiguration() {}
	
	@Override
	public void init(Configuration ctxt) {}
	
	/**
	 * Synchronized so that two threads adding the first listener together cannot each make a
	 * registry, which would lose one of the listeners.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Needs no registry: with none made, there is nothing to remove.
	 */
	@Override
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(listener);
		}
	}
	
	public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
		}
	}
	
	/**
	 * PropertyChangeSupport fires only when the old and new values differ, or when both are null.
	 * For example, firing "warn" with true and true reaches no listener.
	 */
	protected final void firePropertyChange(String name, Object oldValue, Object newValue) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
		}
	}
	
}
