/*
 * Supplies a rewrite context whose values are fixed when it is made: the Host header the client
 * sent, and the local and target locations. The scheme and query are always null and the path is
 * always "/", whatever the request was.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;

import java.util.Objects;

final class FixedRewriteContext implements RewriteContext {
    private String originalHost;
    private Location sourceLocation;
    private Location targetLocation;

    FixedRewriteContext(RewriteContextFactory rwf, String originalHost, Location sourceLocation, Location targetLocation) {
        this.originalHost = originalHost;
        this.sourceLocation = sourceLocation;
        this.targetLocation = targetLocation;
        Objects.requireNonNull(rwf);
    }

    @Override
    public final String getQuery() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/";
    }

    @Override
    public final String getHostHeader() {
        return originalHost;
    }

    @Override
    public final String getScheme() {
        return null;
    }

    @Override
    public final Location getSourceLocation() {
        return sourceLocation;
    }

    @Override
    public final Location getTargetLocation() {
        return targetLocation;
    }
}
