package com.xk72.core;

import java.beans.PropertyChangeListener;

/**
 * Used by the weak listeners to unregister themselves once their referent is collected.
 */
public interface PropertyListenerRegistry {
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
