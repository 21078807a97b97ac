/*
 * ThrottleBase variant whose chunk size is auZJ.QPgX() less 52, capping each throttled read or
 * write request.
 */
package com.xk72.throttle.PAmm;

import com.xk72.throttle.auZJ;

public class SlicedThrottle extends ThrottleBase {

    public SlicedThrottle() {
        super();
    }

    public final int chunkSize(auZJ throttleSettings) {
        int size = throttleSettings.QPgX();
        if (size > 52) {
            return size - 52;
        }
        if (size > 0) {
            return 1;
        } else {
            // Zero or negative QPgX() turns chunking off: Integer.MAX_VALUE lets the caller's own
            // length win in Math.min.
            return 0x7fffffff;
        }
    }

}
