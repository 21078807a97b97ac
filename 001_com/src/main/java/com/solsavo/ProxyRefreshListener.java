/*
 * Property change listener that asks the proxy manager to refresh throttling on any change,
 * ignoring the event's values.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProxyRefreshListener implements PropertyChangeListener {

    private ProxyManager target;

    ProxyRefreshListener(ProxyManager target) {
        this.target = target;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        this.target.refreshThrottling();
    }

}
