/*
 * Cancels the settings dialog when its action fires. Each event calls the dialog's cancel method.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogActionListener implements ActionListener {
	private SettingsDialog dialog;

	DialogActionListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.cancel();
	}
}
