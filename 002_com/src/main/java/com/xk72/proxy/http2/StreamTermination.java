package com.xk72.proxy.http2;

/**
 * Monotonic termination state of an HTTP/2 stream. The first transition from {@code OPEN} to
 * {@code ENDED}, {@code RESET} or {@code TRUNCATED} wins; later transitions are ignored.
 */
public final class StreamTermination {

  /** The current termination mode. */
  public enum Mode {
    /** Not terminated yet. */
    OPEN,
    /** Ended normally. */
    ENDED,
    /** Reset with an error code. */
    RESET,
    /** Terminated without a normal end. */
    TRUNCATED
  }

  /**
   * volatile so getMode reads without the lock; every write happens under synchronized, so
   * check-then-set is atomic.
   */
  private volatile Mode mode = Mode.OPEN;
  /**
   * Stays -1 unless markReset wins the transition.
   */
  private volatile int resetCode = -1;

  /**
   * Marks the stream as ended. No-op if already non-OPEN.
   */
  public final synchronized void markEnded() {
    if (this.mode == Mode.OPEN) {
      this.mode = Mode.ENDED;
    }
  }

  /**
   * Marks the stream as reset with the given HTTP/2 error code. No-op if already non-OPEN.
   */
  public final synchronized void markReset(int errorCode) {
    if (this.mode == Mode.OPEN) {
      // The code is written before the mode, so a reader that sees RESET then reads the matching
      // code.
      this.resetCode = errorCode;
      this.mode = Mode.RESET;
    }
  }

  /**
   * Marks the stream as truncated. No-op if already non-OPEN.
   */
  public final synchronized void markTruncated() {
    if (this.mode == Mode.OPEN) {
      this.mode = Mode.TRUNCATED;
    }
  }

  /**
   * Returns the current termination mode.
   */
  public final Mode getMode() {
    return this.mode;
  }

  /**
   * Returns the reset error code, or {@code -1} if not reset.
   */
  public final int getResetCode() {
    return this.resetCode;
  }
}
