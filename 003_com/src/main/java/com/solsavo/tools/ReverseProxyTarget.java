/*
 * Adapts one request to the RewriteContext interface. It holds the request's query, path, Host
 * header and scheme as given at construction, and it exposes the source and destination locations
 * of a map mapping. Those locations are read from the mapping on every call rather than copied, so
 * they reflect the mapping's current values.
 */
package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.proxy.reverse.RewriteContext;

final class ReverseProxyTarget implements RewriteContext {
    private String query;
    private String path;
    private String hostHeader;
    private String scheme;
    private MapMapping locations;

    ReverseProxyTarget(MapRemoteFilter filter, String query, String path, String hostHeader, String scheme,
            MapMapping locations) {
        super();
        this.query = query;
        this.path = path;
        this.hostHeader = hostHeader;
        this.scheme = scheme;
        this.locations = locations;
    }

    @Override
    public final String getQuery() {
        return this.query;
    }

    @Override
    public final String getPath() {
        return this.path;
    }

    @Override
    public final String getHostHeader() {
        return this.hostHeader;
    }

    @Override
    public final String getScheme() {
        return this.scheme;
    }

    @Override
    public final Location getSourceLocation() {
        // Source and target come straight from the mapping's source and destination locations.
        return locations.getSourceLocation();
    }

    @Override
    public final Location getTargetLocation() {
        return locations.getDestLocation();
    }
}
