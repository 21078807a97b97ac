/*
 * Reports an exception that no code caught in two ways. The user sees its message, or its toString
 * when the message is null. The warn log gets the thread name, and passing e last gives it the
 * stack trace.
 */
package com.solsavo;

import java.util.Objects;

final class UncaughtErrorHandler implements Thread.UncaughtExceptionHandler {
  private CharlesContext context;

  UncaughtErrorHandler(CharlesContext context) {
    this.context = Objects.requireNonNull(context);
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    context.error("Unexpected Error", "An unexpected error has occurred.\n"
        + (e.getMessage() != null ? e.getMessage() : e.toString()));
    CharlesContext.logger.warn("Uncaught exception on {}", t.getName(), e);
  }
}
