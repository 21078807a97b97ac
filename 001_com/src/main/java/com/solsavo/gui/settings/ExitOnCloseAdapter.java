/*
 * Ends the whole process with exit status 0 as soon as a window this adapter listens to reports
 * that it has closed.
 */
package com.solsavo.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseAdapter extends WindowAdapter {
	private SettingsPanel panel;

	ExitOnCloseAdapter(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void windowClosed(WindowEvent e) {
		System.exit(0);
	}
}
