/*
 * Builds a rewrite context for each response from the reverse proxy's settings, and acts only when
 * the server's rewrite switch is on.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class RewriteContextFactory extends ResponseRewriter {
    private ReverseProxyServer server;

    RewriteContextFactory(ReverseProxyServer server) {
        this.server = Objects.requireNonNull(server);
    }

    @Override
    protected final boolean isEnabled() {
        return server.isRewriteEnabled();
    }

    @Override
    protected final RewriteContext createContext(final ProxyEvent proxyEvent) {
        // There is no context, and so no rewriting, when the Host header is preserved or no
        // original host was recorded. The source location is the local listening port and the
        // target location is the target host and port, both rooted at "/".
        final String originalHost = (String) proxyEvent.getAttribute("ReverseProxyHandler.ORIGINAL_HOST");
        if (!server.isPreserveHost() && originalHost != null) {
            final Location localHost = new Location(null, null, server.getLocalPort(), "/");
            final Location targetHost = new Location(null, server.getTargetHost(), server.getTargetPort(), "/");
            return new FixedRewriteContext(this, originalHost, localHost, targetHost);
        } else {
            return null;
        }
    }
}
