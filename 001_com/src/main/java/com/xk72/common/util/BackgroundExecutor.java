/*
 * Runs background work on a shared cached thread pool and a single Timer, both created when the
 * class loads. Submitted tasks are wrapped in pooled wrappers that rename the worker thread while
 * the task runs. Timer scheduling recovers from a cancelled timer by creating a new one and
 * retrying.
 */
package com.xk72.common.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class BackgroundExecutor
{
  private static ExecutorService executor;
  private static Timer timer;

  static
  {
    initExecutor();
  }

  /**
   * Public so callers can rebuild the pool after shutdown; it also replaces the timer.
   */
  public static void initExecutor()
  {
    executor = Executors.newCachedThreadPool(new BackgroundThreadFactory());
    initTimer();
  }

  private static void initTimer()
  {
    timer = new Timer("Background timer tasks");
  }

  public static void shutdown()
  {
    // Tasks already submitted to the pool may still finish; timer tasks not yet run are discarded.
    executor.shutdown();
    timer.cancel();
  }

  public static void execute(Runnable task)
  {
    executor.execute(PooledRunnable.wrap(task));
  }

  public static <T> Future<T> submit(Callable<T> task)
  {
    return executor.submit(PooledCallable.wrap(task));
  }

  public static Future<?> submitRunnable(Runnable task)
  {
    return executor.submit(PooledRunnable.wrap(task));
  }

  /**
   * Runs the task once after 2500 ms; synchronized so replacing the timer and scheduling happen
   * together.
   */
  public static synchronized void scheduleOnce(TimerTask task)
  {
    try {
      timer.schedule(task, 2500);
    }
    catch(IllegalStateException ex) {

      // a cancelled timer is replaced by a fresh one and the task scheduled again
      if("Timer already cancelled.".equals(ex.getMessage())) {
        log.info("Recovering from cancelled timer");
        initTimer();
        timer.schedule(task, 2500);
      } else {
        // Other IllegalStateException causes, such as a task that was already scheduled, reach the
        // caller.
        throw ex;
      }
    }
  }

  /**
   * First run after 1000 ms, then every 1000 ms, with the same cancelled-timer recovery as
   * scheduleOnce.
   */
  public static synchronized void scheduleRepeating(TimerTask task)
  {
    try {
      timer.schedule(task, 1000, 1000);
    }
    catch(IllegalStateException ex) {

      if("Timer already cancelled.".equals(ex.getMessage())) {
        log.info("Recovering from cancelled timer");
        initTimer();
        timer.schedule(task, 1000, 1000);
      } else {
        throw ex;
      }
    }
  }
}
