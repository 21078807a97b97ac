/*
 * Calls startup on the frame that FrameCreator stored in main.frame; it must run after that frame
 * exists.
 */
package com.solsavo.main;

import java.util.Objects;

final class FrameStartupTask implements Runnable {
    FrameStartupTask(final Main main) {
        Objects.requireNonNull(main);
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.frame.startup();
    }

    private Main main;
}
