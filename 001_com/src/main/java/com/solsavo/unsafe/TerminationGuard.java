package com.solsavo.unsafe;

/**
 * Decides whether a termination signal is passed on to the previously
 * installed signal handler.
 */
public interface TerminationGuard {
    
    /**
     * @return true if the signal should be forwarded to the previous handler
     */
    boolean shouldForward();
}
