/*
 * Delays by half the stored limit while the flag set through setPaused is true, and by nothing
 * otherwise. getDelay sleeps that long and returns the time slept, e.g. a limit of 300 sleeps 150
 * ms, while a limit of 1 halves to 0 and skips sleeping. getWait reports the same half without
 * sleeping.
 */
package com.xk72.throttle.impl;

public final class SimpleDelayPolicy implements com.xk72.throttle.DelayPolicy {

    private volatile boolean enabled;

    private volatile int delayMillis;

    @Override
    public final void setPaused(boolean paused) {
        this.enabled = paused;
    }

    @Override
    public final void setLimit(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public final long getDelay() {
        if (!enabled) {
            return 0L;
        }
        long result = ((long) delayMillis / 2L);
        if (result > 0L) {
            try {
                Thread.sleep(result);
            } catch (java.lang.InterruptedException ex) {
            }
            return result;
        }
        return 0L;
    }

    @Override
    public final long getWait() {
        if (!enabled) {
            return 0L;
        }
        return ((long) delayMillis / 2L);
    }
}
