/*
 * Does for Runnable tasks what PooledCallable does for Callables, and a task implementing
 * Describable also adds its describe text to the thread name. After each run the wrapper goes back
 * to a queue holding up to 100.
 */
package com.xk72.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class PooledRunnable implements Runnable 
{
  private static final BlockingQueue<PooledRunnable> pool = new LinkedBlockingQueue<PooledRunnable>(100);
  private volatile Runnable task;

  private PooledRunnable()
  {
  }

  /**
   * Synchronized on the class, so concurrent callers take queued wrappers one at a time.
   */
  public synchronized static PooledRunnable wrap(Runnable task) 
  {
    PooledRunnable r = pool.poll();
    if(r == null) r = new PooledRunnable();
    r.task = task;
    return r;
  }

  @Override
  public final void run() 
  {
    final Thread thread = Thread.currentThread();
    final String currentName = thread.getName();
    // Example: a Describable task whose describe returns "sync" runs on a thread named "Background
    // Task Thread - " plus its class name, then " - sync".
    if(task instanceof Describable) {
      thread.setName("Background Task Thread - " + task.getClass().getName() + " - " + ((Describable)task).describe());                        
    } else {
      thread.setName("Background Task Thread - " + task.getClass().getName());            
    }        
    try {
      task.run();
    } finally {
      // restore the thread name and return this wrapper to the pool
      thread.setName(currentName);
      task = null;
      pool.offer(this);
    }
  }
}
