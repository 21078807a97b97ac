/*
 * Opens a help dialog for the settings page currently shown. The dialog's title is that page's
 * title followed by " Help".
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.HelpJDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpActionListener implements ActionListener {
	private SettingsDialog dialog;

	HelpActionListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		final SettingsPanel panel = dialog.getCurrentPanel();
		String body = panel.getHelp();
		// Null or empty help text falls back to a fixed message, so the dialog always has a body.
		if (body == null || body.length() == 0) {
			body = "No help is available.";
		}
		final HelpJDialog dialog = new HelpJDialog(this.dialog, panel.getTitle() + " Help");
		dialog.setBody(body);
		dialog.setVisible(true);
	}
}
