/*
 * Request-side values plus the local and target locations used to rewrite responses.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;

public interface RewriteContext {
    String getScheme();
    String getHostHeader();
    String getPath();
    String getQuery();

    Location getSourceLocation();
    Location getTargetLocation();
}
