/*
 * Applies a changed logging level to both Main.rootLogger and Main.appLogger; the event's new
 * value must be a java.util.logging.Level, and main is only checked for null, not kept.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.logging.Level;

final class LogLevelListener implements PropertyChangeListener {

    LogLevelListener(final Main main) {
        Objects.requireNonNull(main);
    }


    @Override
    @SuppressWarnings("nls")
	public final void propertyChange(final PropertyChangeEvent event) {
        Main.rootLogger.setLevel((Level) event.getNewValue());
        Main.appLogger.setLevel((Level) event.getNewValue());
    }
}
