package com.xk72.util;

import javax.swing.SwingUtilities;

import com.xk72.common.util.BackgroundExecutor;

public class ExpiringTask
{
    private final TaskLimiter limiter;
    private final long timeoutMillis;

    public ExpiringTask(LimitedTask task, long timeoutMillis)
    {
        this.limiter = new TaskLimiter(task);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The deadline is measured from this call, not from construction.
     */
    public final void run()
    {
        long absoluteTimeout = System.currentTimeMillis() + this.timeoutMillis;

        // Only hands the limiter to the background executor when setDeadline returns true.
        if (this.limiter.setDeadline(absoluteTimeout, SwingUtilities.isEventDispatchThread())) {
            BackgroundExecutor.execute(this.limiter);
        }
    }
}
