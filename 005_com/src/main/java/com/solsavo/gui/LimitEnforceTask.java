/*
 * Wraps TransactionLimiter.enforceLimit as a Runnable so that it can be handed to TaskRunner.
 */
package com.solsavo.gui;

final class LimitEnforceTask implements Runnable {
    private TransactionLimiter limiter;

    LimitEnforceTask(TransactionLimiter transactionLimiter) {
        this.limiter = transactionLimiter;
    }

    @Override
    public final void run() {
        this.limiter.enforceLimit();
    }
}
