/*
 * Reports uncaught exceptions from any thread. Each exception is logged with its thread name, then
 * passed to CharlesContext.error, unless another report is still in progress; in that case only
 * the log entry is made.
 */
package com.solsavo;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private CharlesContext context;
    private final AtomicBoolean handling;

    CrashHandler(CharlesContext contextIn) {
        Objects.requireNonNull(contextIn);
        context = contextIn;
        handling = new AtomicBoolean();
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        CharlesContext.LOG.warn("Uncaught exception on {}", t.getName(), e);

        // Only one error report at a time
        if (handling.compareAndSet(false, true)) {
            try {
                context.error("Unexpected Error",
                        "An unexpected error has occurred.\n" + (e.getMessage() != null ? e.getMessage() : e.toString()));
            } finally {
                // Reset in finally so that an error() that throws does not block later reports.
                handling.set(false);
            }
        }
    }
}
