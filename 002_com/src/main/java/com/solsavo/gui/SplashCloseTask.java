/*
 * Runs the splash window's delay and closes the window, and only then queues the completion
 * runnable on the Swing event thread, so follow-up work starts after the splash is closed.
 */
package com.solsavo.gui;

import javax.swing.SwingUtilities;

final class SplashCloseTask implements Runnable {

    SplashCloseTask(SplashWindow splashWindow, Runnable runnable) {
        this.splashWindow = splashWindow;
        onComplete = runnable;
    }

    @Override
    public void run() {
        splashWindow.executeDelay();
        splashWindow.close();
        SwingUtilities.invokeLater(onComplete);
    }

    private Runnable onComplete;
    private SplashWindow splashWindow;
}
