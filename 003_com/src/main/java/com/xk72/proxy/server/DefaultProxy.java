/*
 * A ScopeMatcher whose stop does nothing.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.scope.ScopeMatcher;

public final class DefaultProxy extends ScopeMatcher {

    @Override
    public final void stop() {
    }

}
