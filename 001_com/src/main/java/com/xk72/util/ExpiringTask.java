/*
 * Runs a deferred task through a DelayedTask limiter, using a deadline measured from each call. It
 * records whether the caller is on the Swing event thread, and submits the limiter to the
 * background executor only when scheduling asks for it.
 */
package com.xk72.util;

import javax.swing.SwingUtilities;

import com.xk72.common.util.BackgroundExecutor;

public class ExpiringTask
{
    private final DelayedTask limiter;
    private final long timeoutMillis;

    public ExpiringTask(DeferredTask task, long timeoutMillis)
    {
        this.limiter = new DelayedTask(task);
        this.timeoutMillis = timeoutMillis;
    }

    public final void run()
    {
        // The deadline is absolute, so a timeout of 500 called at time T yields T + 500.
        long absoluteTimeout = System.currentTimeMillis() + this.timeoutMillis;

        // Only hands the limiter to the background executor when schedule returns true.
        if (this.limiter.schedule(absoluteTimeout, SwingUtilities.isEventDispatchThread())) {
            BackgroundExecutor.execute(this.limiter);
        }
    }
}
