/*
 * Property listener that holds its owner weakly and hands it to onPropertyChange with each event;
 * once the owner has been collected, the next event removes this listener from the source instead.
 */
package com.xk72.core;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public abstract class WeakOwnerListener<T> implements PropertyChangeListener {
	private final com.xk72.io.PropertyChangeSource registry;

	private final WeakReference<T> ownerRef;

	public WeakOwnerListener(com.xk72.io.PropertyChangeSource registry, T ownerPeer) {
		this.registry= registry;
		ownerRef= new WeakReference<>(ownerPeer);
	}

	public abstract void onPropertyChange(T owner, PropertyChangeEvent evt);

	public void propertyChange(PropertyChangeEvent evt) {
		// Reads the reference once, so the owner can't vanish between the null check and the call.
		T ownerPeer= this.ownerRef.get();
		if (ownerPeer != null)
			onPropertyChange(ownerPeer, evt);
		else
			registry.removePropertyChangeListener(this);
	}
}
