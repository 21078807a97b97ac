/*
 * Extends the proxy engine contract with setters for a throttle profile and an on/off switch.
 */
package com.xk72.proxy.hostrule;

import com.xk72.proxy.ProxyEngine;
import com.xk72.throttle.ThrottleProfile;

public interface ProxyConfig extends ProxyEngine {

    public void setThrottle(ThrottleProfile throttle);

    public void setEnabled(boolean enabled);

}
