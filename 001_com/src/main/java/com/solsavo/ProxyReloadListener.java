/*
 * Property change listener that asks the proxy manager to refresh access control on any change,
 * ignoring the event's values.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProxyReloadListener implements PropertyChangeListener {

	private ProxyManager target;

	ProxyReloadListener(ProxyManager target) {
		this.target = target;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		target.refreshAccessControl();
	}

}
