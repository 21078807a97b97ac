/*
 * Paces proxied transfers to a configured byte rate and can abort transfers at random.
 * setEnabled(true) starts a background tick thread that clears the per-tick byte budget every 250
 * ms and wakes waiters. computeDelay lets callers claim that budget one at a time, in arrival
 * order through the WaitQueue, and blocks until a chunk fits. recordTransfer separately sleeps
 * after a transfer until the time spent matches the rate. active and settings are read without
 * locks; subclasses only supply the chunk cap.
 */
package com.xk72.throttle.impl;

import com.xk72.common.util.BackgroundExecutor;
import com.xk72.throttle.ProxyAbortIOException;
import com.xk72.throttle.ThrottleControl;
import com.xk72.throttle.ThrottleStats;

public abstract class AbstractThrottle implements ThrottleControl, Runnable {

    /**
     * Monitor the tick thread sleeps on; it also serializes tickOwner increments and the flipping
     * of active with starting or waking that thread.
     */
    private final Object sleepLock;

    private final WaitQueue waitQueue;

    /**
     * Read unlocked by the tick loop and by both throttle methods; false makes each of them stop
     * waiting.
     */
    private volatile boolean active;

    /**
     * Generation number of the newest tick thread: each run() takes the next number and quits once
     * it no longer matches, so re-enabling quickly never leaves two threads ticking.
     */
    private volatile int tickOwner;

    /**
     * Bytes already granted in the current 250 ms tick; only touched while holding this object's
     * monitor.
     */
    private int bytesThisTick;

    private volatile ThrottleStats settings;

    public AbstractThrottle() {
        sleepLock = new Object();
        waitQueue = new WaitQueue();
        active = false;
        bytesThisTick = 0;
    }

    @Override
    public final void reset() {
        setEnabled(false);
    }

    @Override
    public final void setSettings(ThrottleStats settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        // The most recently started tick thread owns the tick; older ones exit on their next check.
        int owner;
        synchronized (sleepLock) {
            owner = ++tickOwner;
        }
        // Deadlines advance in fixed 250 ms steps from the start, so a late wakeup shortens the
        // next sleep instead of letting drift build up; a thread far behind loops without waiting
        // until it catches up.
        long expectedTickTime = System.currentTimeMillis() + 250L;
        while (active && owner == tickOwner) {
            synchronized (this) {
                // A new tick opens: clear the budget and wake computeDelay callers blocked on this
                // monitor.
                bytesThisTick = 0;
                notifyAll();
            }
            try {
                synchronized (sleepLock) {
                    long delay = expectedTickTime - System.currentTimeMillis();
                    expectedTickTime += 250L;
                    if (delay > 0L) {
                        sleepLock.wait(delay);
                    }
                }
            } catch (java.lang.InterruptedException e) {
                // do nothing
            }
        }
    }

    @Override
    public final void recordTransfer(int size, long startTime) throws ProxyAbortIOException {
        ThrottleStats settings = this.settings;
        if (!active || settings == null) {
            return;
        }
        if (size == 0) {
            return;
        }
        if (size > 0) {
            // A rate below 100 aborts at random: the survival chance is (rate/100) raised to size
            // over burst kilobytes, e.g. rate 50, burst 1, size 2048 gives 0.5^2 = 0.25. A rate or
            // burst of zero or less aborts every positive transfer.
            if (settings.getRate() < 100) {
                if (settings.getRate() <= 0 || settings.getBurst() <= 0) {
                    throw new ProxyAbortIOException();
                }
                double burstLim = (double) size / ((double) settings.getBurst() * 1024);
                if (Math.random() > Math.pow((double) settings.getRate() / 100d, burstLim)) {
                    throw new ProxyAbortIOException();
                }
            }
        }
        // expectedTime holds the time already spent and actualTime the time size bytes should take
        // at getPercentLatency bytes per second, e.g. 5000 bytes at 10000 gives 500 ms; after 200
        // ms spent the thread sleeps 300 ms more.
        long currentTime = System.currentTimeMillis();
        long expectedTime = currentTime - startTime;
        int pctLatency = settings.getPercentLatency();
        long actualTime = ((long) size * 1000L) / pctLatency;
        if (expectedTime < actualTime) {
            try {
                Thread.sleep(actualTime - expectedTime);
            } catch (java.lang.InterruptedException e) {
                // do nothing!
            }
        } else if (expectedTime == 0L && actualTime == 0L) {
            int it = (int) ((long) size * 1000000L / pctLatency);
            try {
                Thread.sleep(0L, it);
            } catch (java.lang.InterruptedException e) {
                // do nothing!
            }
        }
    }

    /**
     * Largest chunk one computeDelay call may hand out for the given settings.
     */
    public abstract int getChunkLimit(ThrottleStats settings);

    @Override
    public final int computeDelay(int chunkLen) {
        ThrottleStats settings = this.settings;
        if (!active || settings == null) {
            return chunkLen;
        }
        // Chunks are cut to the subclass cap, and the per-second rate is split over four 250 ms
        // ticks.
        int newChunkLen = Math.min(chunkLen, getChunkLimit(settings));
        int bytesPerSecond = settings.getPercentLatency();
        int maxBytesPerTick = bytesPerSecond / 4;
        try {
            // The queue makes callers claim budget one at a time in arrival order; the finally
            // block always releases it so the next caller can proceed.
            QueueNode node = waitQueue.acquire();
            try {
                synchronized (this) {
                    // Claims what fits in this tick and waits for later ticks for the rest, e.g.
                    // 25000 bytes at 40000 B/s (10000 per tick) from an empty tick takes 10000,
                    // 10000 and 5000 over three ticks. Disabling ends the wait early.
                    int leftToWaitFor = newChunkLen;
                    while (leftToWaitFor > 0 && active) {
                        int room = maxBytesPerTick - bytesThisTick;
                        int amountToWaitFor = Math.min(room, leftToWaitFor);
                        leftToWaitFor -= amountToWaitFor;
                        bytesThisTick += amountToWaitFor;
                        if (leftToWaitFor > 0) {
                            this.wait();
                        }
                    }
                }
            } finally {
                waitQueue.release(node);
            }
        } catch (InterruptedException ex) {
        }
        // An interrupt or a disable also lands here, and the capped length is returned whether or
        // not all of it was waited for.
        return newChunkLen;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Only a real change flips active: enabling starts a fresh tick thread, disabling wakes
        // the sleeping one so it sees active is false and exits.
        if (enabled != this.active) {
            synchronized (sleepLock) {
                this.active = enabled;
                if (enabled) {
                    BackgroundExecutor.execute(this);
                } else {
                    sleepLock.notify();
                }
            }
        }
        // Always wakes computeDelay waiters so they recheck active.
        synchronized (this) {
            notifyAll();
        }
    }
}
