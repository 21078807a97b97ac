package com.app.common.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.extern.slf4j.Slf4j;

/**
 * Runs background work on a shared executor and one shared timer thread; initExecutor replaces
 * both and shutdown stops both.
 */
@Slf4j
public final class BackgroundExecutor {
    //~ Static variables/initializers ==========================================================================================

    /**
     * executor that runs background tasks
     */
    private static volatile ExecutorService executor;

    /**
     * timer responsible for scheduling delayed and repeating tasks
     */
    private static volatile Timer timer;

    static {
        initExecutor();
    }

    /**
     * Initialize and create thread executors.
     * <p/>
     */
    public static void initExecutor() {
        // Virtual threads are used unless the threads system property equals "platform", ignoring
        // case; an unset property selects virtual threads.
        if (usePlatformThreads()) {
            // cached pool of non-daemon platform threads
            executor = Executors.newCachedThreadPool(
                Thread.ofPlatform().name("Background Task Thread - Idle").daemon(false).factory());
            log.info("BackgroundExecutor using platform threads (cached pool)");
        } else {
            // one virtual thread per task
            executor = Executors.newThreadPerTaskExecutor(Thread.ofVirtual().name("Background Task Thread - Idle").factory());
        }

        // A Timer created this way runs on a non-daemon thread, so the JVM stays up until shutdown
        // cancels it.
        createTimer();
    }

    public static boolean usePlatformThreads() {
        return "platform".equalsIgnoreCase(System.getProperty("charles.threads"));
    }

    private static void createTimer() {
        timer = new Timer("Background timer tasks");
    }

    /**
     * shutdown background executor and timer.
     */
    public static void shutdown() {
        // Running tasks finish and later execute or submit calls are rejected, while the schedule
        // methods recreate a cancelled timer.
        executor.shutdown();
        timer.cancel();
    }

    public static void execute(Runnable runnable) {
        // The wrapper renames the worker thread for the task's run and restores the previous name
        // afterwards.
        executor.execute(PooledRunnable.obtain(runnable));
    }

    /**
     * Submit given {@code Callable} for execution on the background executor.
     * <p/>
     *
     * @param callable
     * @param <T>
     * @return callable {@code Future}
     */
    public static <T> Future<T> submit(Callable<T> callable) {
        return executor.submit(PooledCallable.obtain(callable));
    }

    public static Future<?> submit(Runnable runnable) {
        return executor.submit(PooledRunnable.obtain(runnable));
    }

    /**
     * Schedule delayed task for execution on timer thread.
     * <p/>
     *
     * @param task
     */
    public static void scheduleDelayed(TimerTask task) {
        try {
            // Runs once, 2500 ms (2.5 s) after scheduling, on the single timer thread.
            timer.schedule(task, 2500L);
        } catch (IllegalStateException ise) {
            // Only the JDK's cancelled-timer message triggers recovery; any other
            // IllegalStateException, such as a task already scheduled, is rethrown.
            if ("Timer already cancelled.".equals(ise.getMessage())) {
                log.info("Recovering from cancelled timer");

                // just create it again
                createTimer();

                // and try again
                timer.schedule(task, 2500L);
            } else {
                throw ise;
            }
        }
    }

    /**
     * Schedule repeating task for execution on timer thread.
     * <p/>
     * Task will be executed first time after 1 second from schedule and then every second.
     *
     * @param task
     */
    public static void scheduleRepeating(TimerTask task) {
        try {
            // Fixed-delay scheduling: a late run pushes the later runs back rather than catching
            // up.
            timer.schedule(task, 1000L, 1000L); // 1 second
        } catch (IllegalStateException ise) {
            if ("Timer already cancelled.".equals(ise.getMessage())) {
                log.info("Recovering from cancelled timer");

                // just create it again
                createTimer();

                // and try again
                timer.schedule(task, 1000L, 1000L); // 1 second
            } else {
                throw ise;
            }
        }
    }
}
