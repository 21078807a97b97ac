/*
 * Runs GUI initialization on the event thread. It initializes the frame and registers a listener
 * that reapplies fonts on user interface configuration changes. It then runs the base context
 * initialization.
 */
package com.solsavo.main;

import com.solsavo.CharlesContext;

import java.util.Objects;

final class StartupTask implements Runnable {
    StartupTask(final Main main, final CharlesContext context) {
        this.context = context;
        Objects.requireNonNull(main);
        this.main = main;
    }

    @Override
    public final void run() {
        // main.frame must already be set by FrameCreator; if it is still null, this throws
        // NullPointerException.
        this.main.frame.init();
        context.getConfiguration().addPropertyChangeListener("userInterfaceConfiguration", new UiConfigChangeListener(this));
        this.main.superInitializeContext(this.context);
    }

    private CharlesContext context;
    private Main main;
}
