package com.xk72.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Callable counterpart of PooledRunnable: a reusable wrapper that names the worker thread after the wrapped
 * callable while it runs.
 * @see com.xk72.common.util.PooledRunnable
 */
final class PooledCallable<T> implements Callable<T> {

    /**
     * At most 100 idle wrappers are kept, and extras are dropped. The raw element type is fine
     * because acquire overwrites callable before use.
     */
    private final static BlockingQueue<PooledCallable> pool = new LinkedBlockingQueue<PooledCallable>(100);
    private volatile Callable<T> callable;

    private PooledCallable() {
        // noop
    }

    /**
     * Acquire a Callable, recycled from the set of previous PooledCallables
     * @return a callable instance from the pool
     */
    public static <T> PooledCallable<T> acquire(Callable<T> callable) {
        // poll() on LinkedBlockingQueue is thread-safe, so no extra lock is taken here.
        PooledCallable<T> p = pool.poll();
        if (p == null) {
            p = new PooledCallable<T>();
        }
        p.callable = callable;
        return p;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final T call() throws Exception {
        Thread currentThread = Thread.currentThread();
        final String originalName = currentThread.getName();
        // Only the class name is used here, even for Describable callables.
        currentThread.setName("Background Task Thread - " + callable.getClass().getName());
        try {
            return callable.call();
        } finally {
            // The name is restored and the callable cleared before reuse, so the pool retains no
            // finished callable.
            currentThread.setName(originalName);
            callable = null;
            pool.offer(this);
        }
    }
}
