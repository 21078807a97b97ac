/*
 * Runs a DeferredTask at a scheduled time, on the Swing event thread or on the thread calling
 * run(). schedule returns true only when nothing was pending; later calls before it fires just
 * move the time and return false. run waits out the time, rereading it after each wait, then
 * clears it and executes the task.
 */
package com.xk72.util;

import javax.swing.SwingUtilities;

final class DelayedTask implements Runnable {

    private final DeferredTask task;

    private boolean onEventThread;

    /**
     * -1 means nothing pending; any other value is the wall-clock fire time in milliseconds.
     */
    private long fireAt = -1;

    DelayedTask(DeferredTask task) {
        this.task = task;
    }

    public final synchronized boolean schedule(long fireAt, boolean onEventThread) {
        if (this.fireAt < 0) {
            this.onEventThread = onEventThread;
            this.fireAt = fireAt;
            return true;
        } else {
            // A pending run keeps its first thread choice; only the time moves.
            this.fireAt = fireAt;
            return false;
        }
    }

    @Override
    public final void run() {
        synchronized (this) {
            long timeToWait = fireAt - System.currentTimeMillis();
            try {
                while (timeToWait > 0) {
                    wait(timeToWait);
                    timeToWait = fireAt - System.currentTimeMillis();
                }
            } catch (InterruptedException ex) {
            }
            // Cleared before the task runs, so a schedule call made during the task counts as a
            // new one.
            this.fireAt = -1;
        }
        if (onEventThread) {
            SwingUtilities.invokeLater(task);
        } else {
            task.run();
        }
    }
}
