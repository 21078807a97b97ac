package com.solsavo.unsafe;

/**
 * Returning true if the original signal should be sent
 *
 */
public interface TerminationHook {
    boolean shouldForward();
}
