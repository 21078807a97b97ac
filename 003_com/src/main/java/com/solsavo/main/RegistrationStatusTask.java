/*
 * Event-thread task that asks the splash window to show its registration status; the Main argument
 * is only null-checked, not kept.
 */
package com.solsavo.main;

import com.solsavo.gui.CharlesGUIContext;

import java.util.Objects;

final class RegistrationStatusTask implements Runnable {
    RegistrationStatusTask(final Main main) {
        Objects.requireNonNull(main);
    }

    @Override
    public final void run() {
        CharlesGUIContext.getGUIContext().getSplashWindow().showRegistrationStatus();
    }
}
