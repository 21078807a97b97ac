/*
 * Hides the caret of the read-only log area whenever it gains focus, so no cursor shows in the
 * log.
 */
package com.solsavo.gui.frames;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class LogFocusListener extends FocusAdapter {
	private LogFrame logFrame;

	LogFocusListener(LogFrame frame) {
		logFrame = frame;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		logFrame.logPane.getCaret().setVisible(false);
	}
}
