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
	 * A null new value makes the logger inherit its parent's level.
	 */
	public final void propertyChange(PropertyChangeEvent evt) {
		Main.logger.setLevel((Level) evt.getNewValue());
	}

}
