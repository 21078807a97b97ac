/*
 * Contract for a proxy listener that is bound to and released from a port. It can be tuned with
 * throttling, an upstream external proxy, SSL proxying, include and exclude location lists,
 * interrupt locations, transparent and HTTP/2 support, and a DNS resolver. Callers can query the
 * bound port and whether it is bound.
 */
package com.solsavo;

import com.solsavo.config.ThrottlingConfiguration2;
import com.xk72.common.net.LocationMatch;
import com.xk72.dns.HostResolver;
import com.xk72.throttle.TunnelThrottle;

import java.io.IOException;
import java.util.Collection;

public interface ProxyServer {

  void setThrottling(TunnelThrottle throttle, ThrottlingConfiguration2 config);

  void setExternalProxy(com.solsavo.config.ExternalProxyConfiguration config);

  void setProxySSL(boolean proxySsl);

  void useSSLLocations(Collection<? extends LocationMatch> include, Collection<? extends LocationMatch> exclude);

  void interruptLocations(Collection<? extends LocationMatch> include);

  void bind(int port) throws IOException;

  void unbind() throws IOException;

  int getPort();

  boolean isBound();

  void setSupportsTransparent(boolean b);

  void setSupportsH2(boolean b);

  void setDNSResolver(HostResolver hostResolver);

}
