/*
 * Declares a final class that adds nothing to its value-converter parent.
 */
package com.xk72.proxy.hostrule;

import com.xk72.throttle.rules.ValueConverter;

public final class ThrottleRule extends ValueConverter {
}
