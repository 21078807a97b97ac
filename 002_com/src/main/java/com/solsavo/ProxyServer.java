/*
 * Operations a proxy listener offers: binding and releasing a port, reporting port and bound
 * state, and taking throttling, external proxy, SSL location, DNS, transparent and HTTP/2
 * settings.
 */
package com.solsavo;

import com.solsavo.config.ThrottlingConfig;

import java.io.IOException;
import java.util.Collection;

public interface ProxyServer {

    void setThrottling(com.xk72.throttle.ThrottleSettings throttleSettings, ThrottlingConfig throttlingConfig);

    void setExternalProxy(com.solsavo.config.ExternalProxyConfig config);

    void setProxySSL(boolean ssl);

    void useSSLLocations(Collection<? extends com.xk72.common.net.Location> locations, Collection<? extends com.xk72.common.net.Location> disabled);

    void interruptLocations(Collection<? extends com.xk72.common.net.Location> locations);

    /**
     * Can fail with IOException; getPort and isBound report the outcome.
     */
    void bind(int port) throws IOException;

    void unbind() throws IOException;

    int getPort();

    boolean isBound();

    void setSupportsTransparent(boolean b);

    void setSupportsH2(boolean b);

    void setDNSResolver(com.xk72.dns.DNSResolver charlesDNSResolver);
}
