/*
 * Reports through the registered context's info() that the installed version is the latest;
 * UpdateChecker queues it on the Swing event thread.
 */
package com.solsavo;

final class UpdateCheckTask implements Runnable {

    UpdateCheckTask() {
    }

    @Override
    public final void run() {
        CharlesContext.getInstance().info("Charles Update Check", "You have the latest version of Charles.");
    }
}
