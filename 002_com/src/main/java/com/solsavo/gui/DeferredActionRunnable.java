/*
 * Wraps a transaction limiter so its enforceLimit call can be handed off as a Runnable and run
 * later.
 */
package com.solsavo.gui;

import java.util.Objects;

final class DeferredActionRunnable implements Runnable {
    private TransactionLimiter target;

    DeferredActionRunnable(TransactionLimiter target) {
        Objects.requireNonNull(target);
        this.target = target;
    }

    @Override
    public final void run() {
        this.target.enforceLimit();
    }
}
