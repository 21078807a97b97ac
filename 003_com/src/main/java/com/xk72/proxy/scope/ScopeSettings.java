/*
 * Event listener that accepts throttle settings and a switch that turns throttling on or off.
 */
package com.xk72.proxy.scope;

import com.xk72.proxy.ProxyEventListener;
import com.xk72.throttle.ThrottleSettings;

public interface ScopeSettings extends ProxyEventListener {
    void setThrottle(final ThrottleSettings throttle);

    void setThrottlingEnabled(final boolean enabled);
}
