/*
 * Reports any uncaught throwable through the context's error method, using its message, or its
 * toString when the message is null, then logs the thread name with the stack trace.
 */
package com.solsavo;

final class UncaughtErrorHandler implements Thread.UncaughtExceptionHandler {

    private CharlesContext context;

    UncaughtErrorHandler(CharlesContext context) {
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        context.error("Unexpected Error", "An unexpected error has occurred.\n" + (throwable.getMessage() != null ? throwable.getMessage() : throwable.toString()));
        CharlesContext.log.warn("Uncaught exception on {}", thread.getName(), throwable);
    }

}
