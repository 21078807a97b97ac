/*
 * Wraps a Callable so the worker thread is named after the task's class while it runs, reusing
 * wrappers from a bounded static queue.
 */
package com.xk72.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

final class PooledCallable<T> implements Callable<T>
{
  /**
   * Holds at most 100 idle wrappers; offer drops any extra wrapper when the queue is full.
   */
  private static final BlockingQueue<PooledCallable> pool = new LinkedBlockingQueue<PooledCallable>(100);
  private volatile Callable<T> task;

  private PooledCallable()
  {
  }

  /**
   * Reuses an idle wrapper if one is queued; each wrapper must be run only once, since it returns
   * itself to the pool afterward.
   */
  public static <T> PooledCallable<T> wrap(Callable<T> task) {
    PooledCallable<T> r = pool.poll();
    if(r == null) r = new PooledCallable<T>();
    r.task = task;
    return r;
  }

  @Override
  public final T call() throws Exception
  {
    final Thread thread = Thread.currentThread();
    final String currentName = thread.getName();
    thread.setName("Background Task Thread - " + task.getClass().getName());
    try {
      return task.call();
    } finally {
      // restore the thread name and return this wrapper to the pool
      thread.setName(currentName);
      task = null;
      pool.offer(this);
    }
  }
}
