/*
 * Decides which connections are throttled by matching their protocol, host and port against a list
 * of scopes through HostMatcher.
 */
package com.xk72.proxy.scope;

import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.proxy.FallbackBindSocket;
import com.xk72.proxy.ExternalProxyConfiguration;
import com.xk72.proxy.server.ThrottledProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public abstract class ScopeMatcher extends ThrottledProxy {
    private List<? extends LocationMatch> scopes;

    /**
     * With no scope list set, every connection is throttled. Otherwise the host name is tried
     * first, then the numeric address when one is known.
     */
    @Override
    protected final boolean shouldThrottle(String protocol, InetAddress address, String host, int port) {
        if (scopes == null) {
            return true;
        }
        if (matchesLocation(protocol, host, port)) {
            return true;
        }
        if (address != null) {
            return matchesLocation(protocol, address.getHostAddress(), port);
        }
        return false;
    }

    /**
     * Connects to the target's resolved host and port, with shouldThrottle deciding whether the
     * new connection is throttled.
     */
    @Override
    protected final FallbackBindSocket connectUpstream(String resolvedAddress, String server, int connectTimeout, ExternalProxyConfiguration target) throws IOException {
        return createConnection(getResolver().resolve(target.getHost()), target.getPort(),
                shouldThrottle(resolvedAddress, null, server, connectTimeout));
    }

    public final void setScopes(List<? extends LocationMatch> scopes) {
        this.scopes = scopes;
    }

    private boolean matchesLocation(final String protocol, final String host, final int port) {
        return HostMatcher.matches(new Location(protocol, host, port), scopes);
    }
}
