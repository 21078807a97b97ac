/*
 * Routes every direct connection through a throttling decision: connectDirect asks the subclass's
 * shouldThrottle and builds either a ThrottledSocket or a plain InterfaceBindingSocket. Throttled
 * sockets share one ThrottleSettings and the two ThrottleRule limiters, so setEnabled, setThrottle
 * and releaseResources act on all of them at once.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.InterfaceBindingSocket;
import com.xk72.proxy.hostrule.ThrottleConfigurable;
import com.xk72.proxy.hostrule.ThrottleRule;
import com.xk72.throttle.ThrottleProfile;
import com.xk72.throttle.ThrottledSocket;
import com.xk72.throttle.impl.ThrottleSettings;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Adds support for throttling.
 */
public abstract class ThrottledProxyEngine extends AbstractProxyEngine implements ThrottleConfigurable {

  private final ThrottleSettings throttle = new ThrottleSettings();
  private final ThrottleRule requestLimiter = new ThrottleRule();
  private final ThrottleRule responseLimiter = new ThrottleRule();

  private boolean throttleEnabled;

  @Override
  public final void releaseResources() {
    super.releaseResources();
    // Resetting the limiters clears state accumulated across every socket that shared them.
    requestLimiter.reset();
    responseLimiter.reset();
  }

  protected abstract boolean shouldThrottle(String protocol, InetAddress address, String hostname, int port);

  @Override
  public InterfaceBindingSocket connectDirect(String protocol, InetAddress address, String hostname, int port) throws IOException {
    return createSocket(address, port, shouldThrottle(protocol, address, hostname, port));
  }

  protected final InterfaceBindingSocket createSocket(InetAddress address, int port, boolean throttle) throws IOException {
    return throttle
        ? new ThrottledSocket(address, port, this.throttle, requestLimiter, responseLimiter)
        : new InterfaceBindingSocket(address, port);
  }

  @Override
  public final void setEnabled(boolean enabled) {
    this.throttleEnabled = enabled;
    throttle.setEnabled(enabled);
    requestLimiter.setEnabled(enabled);
    responseLimiter.setEnabled(enabled);
  }

  @Override
  public final void setThrottle(ThrottleProfile profile) {
    this.throttle.setBandwidth(profile.getBandwidth());
    this.requestLimiter.setSession(profile.createSession());
    this.responseLimiter.setLimits(profile.asLimits());
  }

}
