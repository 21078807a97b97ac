/*
 * Runs the splash window's delay step, closes the splash, then queues the given runnable on the
 * Swing event thread.
 */
package com.solsavo.gui;

import javax.swing.SwingUtilities;

final class SplashCloseRunnable implements Runnable {
    private SplashWindow splash;
    private Runnable runnable;

    SplashCloseRunnable(SplashWindow splash, Runnable runnable) {
        this.splash = splash;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        splash.executeDelay();
        splash.close();
        // invokeLater runs the follow-up on the event thread after this call returns, whatever
        // thread ran the close.
        SwingUtilities.invokeLater(runnable);
    }
}
