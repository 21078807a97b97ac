package com.solsavo.gui.lib;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands the "Don't show this again" answer to the option pane's callback once its dialog closes.
 */
final class DialogWindowListener extends WindowAdapter {

	private final ExtendedJOptionPane pane;

	DialogWindowListener(ExtendedJOptionPane pane) {
		this.pane = pane;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		pane.callback.onStateChanged(pane.dontShowAgain.isSelected());
	}
}
