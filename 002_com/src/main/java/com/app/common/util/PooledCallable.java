/*
 * Wraps a Callable so it runs under a thread name built from the delegate's class name. Afterwards
 * the wrapper returns to a shared pool of at most 100, which obtain reuses before it creates a new
 * one.
 */
package com.app.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

final class PooledCallable<T> implements Callable<T> {

    /**
     * Shared pool of reusable {@code PooledCallable} instances, holding at most 100
     */
    private static final BlockingQueue<PooledCallable> pool = new LinkedBlockingQueue<>(100);

    private volatile Callable<T> delegate;

    private PooledCallable() {
    }

    public static <T> PooledCallable<T> obtain(Callable<T> task) {
        PooledCallable<T> wrapper;

        if ((wrapper = pool.poll()) == null) {
            wrapper = new PooledCallable<>();
        }

        wrapper.delegate = task;

        return wrapper;
    }

    @Override
    public final T call() throws Exception {
        Thread thread;
        String oldName = (thread = Thread.currentThread()).getName();
        thread.setName("Background Task Thread - " + delegate.getClass().getName());
        try {
            return delegate.call();
        } finally {
            // Restores the name and clears the delegate before offering. If the pool already holds
            // 100 wrappers, offer returns false and the wrapper is dropped.
            thread.setName(oldName);
            delegate = null;

            pool.offer(this);
        }
    }
}
