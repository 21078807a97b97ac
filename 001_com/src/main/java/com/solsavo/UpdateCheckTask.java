/*
 * Shows a fixed "latest version" info message; no lookup is performed.
 */
package com.solsavo;

final class UpdateCheckTask implements Runnable {

    @Override
    public final void run() {
        CharlesContext.getInstance().info("Charles Update Check", "You have the latest version of Charles.");
    }
}
