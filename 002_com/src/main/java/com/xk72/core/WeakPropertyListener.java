package com.xk72.core;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Forwards events to a weakly referenced listener and removes itself from the registry once that listener has been collected.
 */
public final class WeakPropertyListener implements PropertyChangeListener {
	private final com.xk72.io.PropertyChangeSource registry;

	private final WeakReference<PropertyChangeListener> listenerRef;

	public WeakPropertyListener(com.xk72.io.PropertyChangeSource registry, PropertyChangeListener listener) {
		this.registry= registry;
		// Callers must keep their own strong reference to the listener, or it may be collected and
		// silently stop receiving events.
		listenerRef= new WeakReference<>(listener);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		PropertyChangeListener listener= this.listenerRef.get();
		// Removal only happens when an event arrives, so a collected listener's wrapper stays
		// registered until then.
		if (listener != null)
			listener.propertyChange(evt);
		else
			registry.removePropertyChangeListener(this);
	}
}
