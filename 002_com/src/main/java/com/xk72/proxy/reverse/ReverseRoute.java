/*
 * Holds a route whose target path and source and target locations are set at construction, and
 * reports them through RouteInfo with root path "/" and no prefix or query string.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;

import java.util.Objects;

final class ReverseRoute implements RouteInfo {

    private String targetPath;
    private Location sourceLocation, targetLocation;

    ReverseRoute(ReverseProxy reverseProxy, String targetPath, Location sourceLocation, Location targetLocation) {
        this.targetPath = targetPath;
        this.sourceLocation = sourceLocation;
        this.targetLocation = targetLocation;
        // The proxy is only checked for null and not kept; a null proxy throws
        // NullPointerException after the fields have already been assigned.
        Objects.requireNonNull(reverseProxy);
    }

    @Override
    public final String getPrefix() {
        return null;
    }

    @Override
    public final String getRootPath() {
        return "/";
    }

    @Override
    public final String getTargetPath() {
        return targetPath;
    }

    @Override
    public final String getQueryString() {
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
