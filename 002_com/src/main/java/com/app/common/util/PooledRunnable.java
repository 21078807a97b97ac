/*
 * Runnable counterpart of the pooled callable wrapper. obtain fills a reused or new instance with
 * the task, and run renames the thread, runs the task, restores the name and recycles the wrapper.
 */
package com.app.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class PooledRunnable implements Runnable {

    /**
     * Shared pool of reusable {@code PooledRunnable} instances, holding at most 100
     */
    private static final BlockingQueue<PooledRunnable> pool = new LinkedBlockingQueue<>(100);

    private volatile Runnable delegate;

    private PooledRunnable() {
    }

    public static synchronized PooledRunnable obtain(Runnable runnable) {
        PooledRunnable wrapper;

        if ((wrapper = pool.poll()) == null) {
            wrapper = new PooledRunnable();
        }

        wrapper.delegate = runnable;

        return wrapper;
    }

    @Override
    public final void run() {
        Thread thread;
        String oldName = (thread = Thread.currentThread()).getName();

        // Tasks implementing TaskDescriptor append their describe() text after the fully qualified
        // class name, separated by " - ".
        if (delegate instanceof TaskDescriptor) {
            thread.setName("Background Task Thread - " + delegate.getClass().getName() + " - " + ((TaskDescriptor) delegate).describe());
        } else {
            thread.setName("Background Task Thread - " + delegate.getClass().getName());
        }

        try {
            delegate.run();
        } finally {
            thread.setName(oldName);
            // Clearing the delegate lets the finished task be collected while the wrapper waits in
            // the pool.
            delegate = null;

            pool.offer(this);
        }
    }
}
