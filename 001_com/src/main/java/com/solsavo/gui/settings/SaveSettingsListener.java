/*
 * Saves the settings dialog when its action fires, calling save with true on every event.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveSettingsListener implements ActionListener {
	private SettingsDialog dialog;

	SaveSettingsListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.save(true);
	}
}
