/*
 * Runnable subtype that DelayedTask wraps and runs later.
 */
package com.xk72.util;

public interface DeferredTask extends Runnable {
}
