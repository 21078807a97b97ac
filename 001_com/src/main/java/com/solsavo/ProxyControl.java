/*
 * Operations for controlling one proxy server: throttling, an external proxy, SSL proxying with
 * include and exclude locations, interrupt locations, port binding, transparent and HTTP/2
 * support, and DNS resolution.
 */
package com.solsavo;

import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.xk72.common.net.Location;
import com.xk72.dns.HostResolver;
import com.xk72.throttle.ThrottleStatus;

import java.io.IOException;
import java.util.Collection;

public interface ProxyControl {

	void setThrottling(ThrottleStatus status, ThrottlingConfiguration2 configuration);

	void setExternalProxy(ExternalProxyConfiguration configuration);

	void setProxySSL(boolean enabled);

	void useSSLLocations(Collection<? extends Location> includes, Collection<? extends Location> excludes);

	void interruptLocations(Collection<? extends Location> locations);

	/**
	 * ProxyServerControl also publishes the bound port as the proxyPort system property.
	 */
	void bind(int port) throws IOException;

	void unbind() throws IOException;

	int getPort();

	boolean isBound();

	void setSupportsTransparent(boolean enabled);

	void setSupportsH2(boolean enabled);

	void setDNSResolver(HostResolver proxyConfiguration);

}
