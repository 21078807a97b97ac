/*
 * Event-thread task that shows the shareware status on the splash window and sets its delay to 10;
 * Main is only null-checked.
 */
package com.solsavo.main;

import com.solsavo.gui.SplashWindow;

import java.util.Objects;

final class SplashDelayTask implements Runnable {
    SplashDelayTask(final Main main, final SplashWindow window) {
        this.window = window;
        Objects.requireNonNull(main);
    }

    @Override
    public final void run() {
        this.window.showSharewareStatus();
        this.window.setDelay(10);
    }

    private SplashWindow window;
}
