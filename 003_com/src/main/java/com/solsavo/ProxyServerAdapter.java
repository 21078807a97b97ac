/*
 * Adapts an SSL-intercepting server to the ProxyServer interface and passes each call straight
 * through. Binding listens on the port, unbinding stops the server, and SSL location lists become
 * the server's host rules. External-proxy and throttling setup go through ProxyManager helpers.
 */
package com.solsavo;

import com.solsavo.config.ExternalProxyConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.xk72.common.net.LocationMatch;
import com.xk72.dns.HostResolver;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import com.xk72.throttle.TunnelThrottle;

import java.io.IOException;
import java.util.Collection;

final class ProxyServerAdapter implements ProxyServer {
    private SslInterceptor server;

    ProxyServerAdapter(SslInterceptor server) {
        this.server = server;
    }

    @Override
    public final void setExternalProxy(ExternalProxyConfiguration configuration) {
        ProxyManager.configureExternalProxy(this.server, configuration);
    }

    @Override
    public final void setThrottling(TunnelThrottle throttle, ThrottlingConfiguration2 configuration) {
        // A null configuration only turns throttling off and leaves the throttle untouched.
        // Otherwise the throttle is configured first, so throttling is enabled only once the new
        // settings are in place.
        if (configuration != null) {
            ProxyManager.configureThrottling(throttle, this.server, configuration);
            this.server.setThrottlingEnabled(true);
        } else {
            this.server.setThrottlingEnabled(false);
        }
    }

    @Override
    public final void setProxySSL(boolean enabled) {
        this.server.setProxySSL(enabled);
    }

    @Override
    public final void useSSLLocations(Collection<? extends LocationMatch> included, Collection<? extends LocationMatch> excluded) {
        this.server.setHostRules(included, excluded);
    }

    @Override
    public final void interruptLocations(Collection<? extends LocationMatch> locations) {
        // Acts on open connections that match the locations.
        this.server.closeMatchingConnections(locations);
    }

    @Override
    public final void bind(int port) throws IOException {
        this.server.listen(port);
    }

    @Override
    public final void unbind() throws IOException {
        this.server.stop();
    }

    @Override
    public final int getPort() {
        // -1 means the server is not listening; the local port is read only while it is.
        return this.server.isListening() ? this.server.getLocalPort() : -1;
    }

    @Override
    public final boolean isBound() {
        return this.server.isListening();
    }

    @Override
    public final void setSupportsTransparent(boolean supported) {
        this.server.setSupportsTransparent(supported);
    }

    @Override
    public final void setSupportsH2(boolean supported) {
        this.server.setSupportsH2(supported);
    }

    @Override
    public final void setDNSResolver(HostResolver resolver) {
        this.server.setResolver(resolver);
    }
}
