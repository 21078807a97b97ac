/*
 * Caps chunks at buffer size minus 52 (1024 gives 972), at 1 for sizes 1 to 52, and not at all for
 * zero or less.
 */
package com.xk72.throttle.impl;

import com.xk72.throttle.ThrottleStats;

public class ChunkLimitThrottle extends AbstractThrottle {

    @Override
    public final int getChunkLimit(ThrottleStats settings) {
        int bufsize = settings.getBufferSize();
        if (bufsize > 52) {
            return bufsize - 52;
        }
        if (bufsize > 0) {
            return 1;
        }
        return Integer.MAX_VALUE;
    }
}
