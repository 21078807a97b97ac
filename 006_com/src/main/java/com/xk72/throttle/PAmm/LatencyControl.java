/*
 * Okdi limiter that, when enabled, sleeps for half the configured latency; volatile fields let
 * another thread change settings.
 */
package com.xk72.throttle.PAmm;

public final class LatencyControl
implements com.xk72.throttle.Okdi {

    private volatile boolean enabled;
    private volatile int latency;

    public final void MOZI(boolean enabled) {
        this.enabled = enabled;
    }

    public final void MOZI(int latency) {
        this.latency = latency;
    }

    public final long MOZI() {
        long delay;
        // Integer halving: latency 301 gives 150. A delay of zero or less skips sleeping, and an
        // interrupted sleep still returns the full delay.
        if (enabled && (delay = (long) (latency / 2)) > 0L) {
            try {
                Thread.sleep(delay);
            }
            catch (InterruptedException interruptedException) {}
            return delay;
        }
        return 0L;
    }

    public final long vpYq() {
        if (enabled) {
            return latency / 2;
        }
        return 0L;
    }

}
