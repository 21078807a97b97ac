/*
 * Wraps a task so the worker thread carries the task's class name while it runs, plus its
 * describe() text when it implements Describable. acquire reuses an idle wrapper from a queue
 * holding at most 100. run restores the thread name and returns the wrapper to that queue.
 */
package com.xk72.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reusable wrapper that names the worker thread after the wrapped task while it runs.
 */
final class PooledRunnable implements Runnable {

    private final static BlockingQueue<PooledRunnable> pool = new LinkedBlockingQueue<PooledRunnable>(100);
    private volatile Runnable task;

    private PooledRunnable() {
        // noop
    }

    /**
     * Acquire a Runnable, recycled from the set of previous PooledRunnables.
     */
    public static synchronized PooledRunnable acquire(Runnable task) {
        PooledRunnable p = pool.poll();
        if (p == null) {
            p = new PooledRunnable();
        }
        p.task = task;
        return p;
    }

    @Override
    public final void run() {
        Thread currentThread = Thread.currentThread();
        final String originalName = currentThread.getName();
        if (task instanceof Describable) {
            currentThread.setName("Background Task Thread - " +
                    task.getClass().getName() + " - " + ((Describable) task).describe());
        } else {
            currentThread.setName("Background Task Thread - " +
                    task.getClass().getName());
        }
        try {
            task.run();
        } finally {
            currentThread.setName(originalName);
            // The task is cleared before the wrapper goes back, so the queue keeps no reference to
            // finished work; offer drops the wrapper when the queue is full.
            task = null;
            pool.offer(this);
        }
    }
}
