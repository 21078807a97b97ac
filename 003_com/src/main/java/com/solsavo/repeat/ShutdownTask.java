/*
 * Runs on the background executor after RepeatSession.execute has queued its requests, blocking
 * until the worker executor terminates and then closing the shared RepeatContext.
 */
package com.solsavo.repeat;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Waits for repeat workers to drain, then closes the shared connection pools.
 */
final class ShutdownTask implements Runnable {
    private ExecutorService executor;
    private RepeatContext context;

    ShutdownTask(RepeatSession repeatSession, ExecutorService executorService, RepeatContext repeatContext) {
        this.executor = executorService;
        this.context = repeatContext;
        Objects.requireNonNull(repeatSession);
    }

    @Override
    public final void run() {
        try {
            // The seven-day bound means this in effect waits for all queued requests; an interrupt
            // ends the wait early, and the context is closed anyway.
            this.executor.awaitTermination(7L, TimeUnit.DAYS);
        } catch (InterruptedException interruptedException) {
            // empty catch block
        }
        this.context.close();
    }
}
