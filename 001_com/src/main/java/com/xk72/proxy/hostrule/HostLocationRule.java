/*
 * Decides for each connection whether throttling applies, by matching the target host and port
 * against a list of location matches, and uses that decision when opening a socket to an upstream
 * proxy. setLocations supplies the list that shouldThrottle reads. When going through a proxy, the
 * socket goes to the proxy's resolved address, but the decision is still made from the final
 * target host and port.
 */
package com.xk72.proxy.hostrule;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.HostMatcher;
import com.xk72.proxy.ConnectionInfo;
import com.xk72.proxy.InterfaceBindingSocket;
import com.xk72.proxy.server.ThrottledProxyEngine;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public abstract class HostLocationRule extends ThrottledProxyEngine {

    private List<? extends LocationMatch> locations;

    @Override
    protected final boolean shouldThrottle(String connectHost, InetAddress ip, String toHost, int toPort) {

        // A null list means no filter is set, so every connection is throttled until setLocations
        // is called with a list.
        boolean throttle = locations == null;

        if (!throttle) {
            // Match either the host name or its resolved address
            if (matchesLocation(connectHost, toHost, toPort)) return true;

            // If the host name does not match, the text form of the resolved address gets a second
            // try, so a rule written as an IP still matches a named host.
            if (ip != null)
                if (matchesLocation(connectHost, ip.getHostAddress(), toPort))
                    return true;
        }

        return throttle;
    }

    public final void setLocations(List<? extends LocationMatch> locations) {
        this.locations = locations;
    }

    private boolean matchesLocation(String connectHost, String hostname, int port) {
        Location location = new Location(connectHost, hostname, port);
        return HostMatcher.matches(location, locations);
    }

    @Override
    protected final InterfaceBindingSocket connectViaProxy(String connectHost, String host, int port, ConnectionInfo proxyServer) throws IOException {
        InetAddress proxyAddress = getResolver().resolve(proxyServer.getHost());
        // No resolved address is passed, so only the target host name is checked against the
        // locations.
        boolean throttle = shouldThrottle(connectHost, null, host, port);
        return createSocket(proxyAddress, proxyServer.getPort(), throttle);
    }

}
