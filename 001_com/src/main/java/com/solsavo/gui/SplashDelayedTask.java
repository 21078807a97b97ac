/*
 * Calls the splash window's executeDelay, then closes the window, and only then queues the given
 * runnable on the Swing event thread, so the runnable starts after the splash is gone.
 */
package com.solsavo.gui;

import javax.swing.SwingUtilities;

final class SplashDelayedTask implements Runnable {
    private SplashWindow window;
    private Runnable runnable;

    SplashDelayedTask(SplashWindow splashWindow, Runnable runnable) {
        this.window = splashWindow;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.window.executeDelay();
        this.window.close();
        SwingUtilities.invokeLater(this.runnable);
    }
}
