/*
 * Prepares the splash window on the event thread. It shows the shareware status and sets a delay
 * of 10, and after that Main calls executeDelay.
 */
package com.solsavo.main;

import com.solsavo.gui.SplashWindow;

final class SplashDelayTask implements Runnable {

    private Main me;

    private SplashWindow splashWindow;

    SplashDelayTask(Main me, SplashWindow splashWindow) {
        this.me = me;
        this.splashWindow = splashWindow;
    }

    @Override
    public final void run() {
        splashWindow.showSharewareStatus();
        splashWindow.setDelay(10);
    }

}
