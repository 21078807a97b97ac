package com.xk72.common.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.extern.slf4j.Slf4j;

/**
 * Executes background tasks and timer tasks.
 */
@Slf4j
public final class BackgroundExecutor {

    /**
     * Volatile because start() and startTimer() can replace these fields from any thread.
     */
    private volatile static ExecutorService executor;
    private static volatile Timer timer;

    static {
        start();
    }

    /**
     * Creates the background executor and the timer. Called from the static initializer.
     */
    public static void start() {
        // Setting the system property charles.threads to "platform" (case-insensitive) selects a
        // cached pool of non-daemon platform threads. Otherwise every task gets its own virtual
        // thread.
        if (isPlatformThreads()) {
            executor = Executors.newCachedThreadPool(Thread.ofPlatform()
                    .name("Background Task Thread - Idle")
                    .daemon(false)
                    .factory());
            log.info("BackgroundExecutor using platform threads (cached pool)");
        } else {
            executor = Executors.newThreadPerTaskExecutor(Thread.ofVirtual()
                    .name("Background Task Thread - Idle")
                    .factory());
        }
        // Timer(String) runs a non-daemon thread, which keeps the JVM alive until shutdown()
        // cancels it.
        startTimer();
    }

    public static boolean isPlatformThreads() {
        return "platform".equalsIgnoreCase(System.getProperty("charles.threads"));
    }

    private static void startTimer() {
        timer = new Timer("Background timer tasks");
    }

    /**
     * Shuts down the executor and cancels the timer.
     */
    public static void shutdown() {
        // After this, execute and submit are rejected until start() is called again. Tasks already
        // running are not interrupted.
        executor.shutdown();
        timer.cancel();
    }

    /**
     * Runs the task in the background, wrapped in a pooled runnable that names the worker thread after the task.
     */
    public static void execute(Runnable runnable) {
        executor.execute(PooledRunnable.acquire(runnable));
    }

    /**
     * As execute(Runnable), but for a Callable whose result is returned through the Future.
     * @see BackgroundExecutor#execute(Runnable)
     */
    public static <T> Future<T> submitCallable(final Callable<T> callable) {
        return executor.submit(PooledCallable.acquire(callable));
    }

    /**
     * Similar to execute(Runnable) but returns a Future representing pending completion of the task, and whose get()
     * method will return null upon completion.
     * @see BackgroundExecutor#execute(Runnable)
     */
    public static Future<?> submit(Runnable runnable) {
        return executor.submit(PooledRunnable.acquire(runnable));
    }

    /**
     * Runs the task once after 2.5 seconds on the timer thread, recreating the timer if it was cancelled.
     */
    public static synchronized void schedule(TimerTask task) {
        try {
            timer.schedule(task, 2500l);
        } catch (IllegalStateException e) {
            // Only the JDK Timer's cancelled-timer message triggers recovery. Other
            // IllegalStateExceptions, such as rescheduling a task that was already scheduled, are
            // rethrown.
            if ("Timer already cancelled.".equals(e.getMessage())) {
                log.info("Recovering from cancelled timer");
                startTimer();
                timer.schedule(task, 2500l);
            } else {
                throw e;
            }
        }
    }

    /**
     * Runs the task every second, starting after one second, recreating the timer if it was cancelled.
     */
    public static synchronized void scheduleRepeating(TimerTask task) {
        try {
            // Timer.schedule with a period uses fixed delay, so late runs push back the following
            // ones.
            timer.schedule(task, 1000l, 1000l);
        } catch (IllegalStateException e) {
            if ("Timer already cancelled.".equals(e.getMessage())) {
                log.info("Recovering from cancelled timer");
                startTimer();
                timer.schedule(task, 1000l, 1000l);
            } else {
                throw e;
            }
        }
    }
}
