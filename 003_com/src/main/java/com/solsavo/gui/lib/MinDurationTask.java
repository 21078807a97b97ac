/*
 * Waits until the debounced listener has seen no change for its full delay, then flushes its
 * pending work. The wait starts over whenever a newer change moves the last-change time forward.
 */
package com.solsavo.gui.lib;

import java.util.Objects;

final class MinDurationTask implements Runnable {

    private DebouncedTextListener task;

    MinDurationTask(DebouncedTextListener task) {
        this.task = Objects.requireNonNull(task);
    }

    @Override
    public void run() {
        long currentDuration = System.currentTimeMillis() - task.lastChangeTime;
        // Example: with a delay of 300 and the last change 100 ms ago, it sleeps 200. If a change
        // arrived during that sleep, the loop sleeps again for the new remainder.
        while (currentDuration < task.delayMillis) {
            try {
                Thread.sleep(task.delayMillis - currentDuration);
            } catch (InterruptedException e) {
            }
            currentDuration = System.currentTimeMillis() - task.lastChangeTime;
        }

        task.flushPending();
    }
}
