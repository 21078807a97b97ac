package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

final class LoggingLevelListener implements PropertyChangeListener {

	private Main main;

	LoggingLevelListener(Main main) {
		this.main = main;
	}

	/**
	 * A null new value makes both loggers inherit its parent's level.
	 */
	public final void propertyChange(PropertyChangeEvent evt) {
		Main.libraryLogger.setLevel((Level) evt.getNewValue());
		Main.appLogger.setLevel((Level) evt.getNewValue());
	}

}
