/*
 * Shared bandwidth throttle. A background run() loop refills a byte budget every 250 ms, and
 * MOZI(int) makes callers line up in arrival order through TicketQueue and wait for that budget.
 * MOZI(int, long) sleeps after a transfer until it has taken at least its ideal time, and it can
 * also abort the transfer. Enabling through MOZI(boolean) starts run() on BackgroundExecutor, and
 * disabling stops it and wakes the waiters. The monitor on this guards bytesThisWindow, and lock
 * guards the window timer.
 */
package com.xk72.throttle.PAmm;

import com.xk72.throttle.ProxyAbortIOException;
import com.xk72.throttle.TNwz;
import com.xk72.throttle.auZJ;

public abstract class ThrottleBase
implements TNwz, Runnable {

    private volatile auZJ settings;
    private final TicketQueue queue = new TicketQueue();
    private volatile boolean enabled;
    /**
     * Bytes granted in the current 250 ms window; touched only while holding this.
     */
    private int bytesThisWindow;
    /**
     * Monitor for the window timer, so disabling can wake run() before its wait ends.
     */
    private final Object lock = new Object();

    public ThrottleBase() {
        enabled = false;
        bytesThisWindow = 0;
    }

    public final void MOZI() {
        MOZI(false);
    }

    public final void MOZI(auZJ throttleSettings) {
        settings = throttleSettings;
    }

    @Override
    public void run() {
        // Reset the byte budget every 250 ms while enabled
        long nextStart = System.currentTimeMillis() + 250L;
        while (enabled) {
            synchronized (ThrottleBase.this) {
                bytesThisWindow = 0;
                ThrottleBase.this.notifyAll();
            }
            try {
                synchronized (lock) {
                    long sleepTime = nextStart - System.currentTimeMillis();
                    // Advancing from the previous target rather than from the current time keeps
                    // windows on a fixed grid; after a late pass sleepTime is not positive and the
                    // next reset runs at once.
                    nextStart += 250L;
                    if (sleepTime > 0L) {
                        lock.wait(sleepTime);
                    }
                }
                continue;
            }
            catch (InterruptedException interruptedException) {
                continue;
            }
        }
    }

    @Override
    public final void MOZI(int count, long start) throws ProxyAbortIOException {
        auZJ mySettings = settings;
        if (!enabled || mySettings == null || count == 0) {
            return;
        }
        // Simulated packet loss: abort with a probability growing with the transferred size
        if (count > 0 && mySettings.MOZI() < 100) {
            if (mySettings.MOZI() <= 0 || mySettings.vpYq() <= 0) {
                throw new ProxyAbortIOException();
            }
            // Example: MOZI() 90, vpYq() 64 and count 65536 give power 1 and a 0.9 chance to pass;
            // count 131072 gives power 2 and 0.81.
            double power = (double) count / ((double) mySettings.vpYq() * 1024.0d);
            double chance = (double) mySettings.MOZI() / 100.0d;
            double rollsNeeded = Math.pow(chance, power);
            if (Math.random() > rollsNeeded) {
                throw new ProxyAbortIOException();
            }
        }
        long delay = System.currentTimeMillis() - start;
        int interval = mySettings.UGZa();
        // Both values are in milliseconds: count 500 with UGZa() 1000 gives ideal 500, so a
        // transfer that took 120 ms sleeps 380 more.
        long ideal = (long) count * 1000L / (long) interval;
        if (delay >= ideal) {
            // When ideal rounds down to zero, a nanosecond pause is used instead, always below
            // 1000 ns; count 1 with UGZa() 1000 gives 1000 / 1000 ... 1000 ns.
            if (delay == 0L && ideal == 0L) {
                int remainder = (int) ((long) count * 1000000L / (long) interval);
                try {
                    Thread.sleep(0L, remainder);
                }
                catch (InterruptedException interruptedException) {}
            }
            return;
        }
        try {
            Thread.sleep(ideal - delay);
        }
        catch (InterruptedException interruptedException) {
            return;
        }
    }

    public abstract int chunkSize(auZJ settings);

    /**
     * Caps the request at chunkSize, waits its turn in the ticket queue, then draws that many
     * bytes from one or more windows' budgets. Returns max unchanged when disabled or
     * unconfigured.
     */
    public final int MOZI(int max) {
        int toRequest;
        auZJ mySettings = settings;
        if (!enabled || mySettings == null) {
            return max;
        }
        int chunkSize = chunkSize(mySettings);
        int toGet = toRequest = Math.min(max, chunkSize);
        // Each window allows a quarter of UGZa(), so four windows give UGZa() per second.
        int quarter = mySettings.UGZa() / 4;
        try {
            QueueNode ticket = queue.acquire();
            try {
                synchronized (this) {
                    while (toGet > 0 && enabled) {
                        // Example: quarter 250, 200 already used, toGet 100 takes 50 now and waits
                        // for the next reset to take the other 50.
                        int allocate = Math.min(quarter - bytesThisWindow, toGet);
                        bytesThisWindow += allocate;
                        toGet -= allocate;
                        if (toGet > 0) {
                            this.wait();
                        }
                    }
                }
            }
            finally {
                queue.release(ticket);
            }
        }
        catch (InterruptedException e) {
        }
        // An interrupted caller still gets toRequest back.
        return toRequest;
    }

    /**
     * Acting only on a change of state keeps repeated calls with the same value from starting
     * another run() loop.
     */
    public final void MOZI(boolean newEnabled) {
        if (newEnabled != enabled) {
            synchronized (lock) {
                enabled = newEnabled;
                if (enabled) {
                    com.xk72.common.util.BackgroundExecutor.execute(this);
                } else {
                    lock.notify();
                }
            }
        }
        // Wakes budget waiters so they recheck enabled and, after a disable, leave their loop.
        synchronized (this) {
            this.notifyAll();
        }
    }
}
