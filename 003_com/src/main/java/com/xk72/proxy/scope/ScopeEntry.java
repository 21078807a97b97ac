/*
 * Adds nothing to ChunkLimitThrottle, only a type in the scope package.
 */
package com.xk72.proxy.scope;

import com.xk72.throttle.impl.ChunkLimitThrottle;

public final class ScopeEntry extends ChunkLimitThrottle {
}
