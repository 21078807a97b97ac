/*
 * Property change listener that asks the proxy manager to refresh the external proxy on any
 * change, ignoring the event's values.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProxySslToggleListener implements PropertyChangeListener {

    private ProxyManager target;

    ProxySslToggleListener(ProxyManager target) {
        this.target = target;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        this.target.refreshExternalProxy();
    }

}
