/*
 * Opens a help dialog titled with the current panel's title plus " Help". A null or empty help
 * text is replaced with "No help is available.". A current panel must exist, since its help is
 * read without a null check.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.HelpJDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpDialogAction implements ActionListener {
	private SettingsDialog dialog;

	HelpDialogAction(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		SettingsPanel currentPanel = dialog.getCurrentPanel();
		String help = currentPanel.getHelp();
		if (help == null || help.length() == 0) {
			help = "No help is available.";
		}

		HelpJDialog helpJDialog = new HelpJDialog(dialog, currentPanel.getTitle() + " Help");
		helpJDialog.setBody(help);
		helpJDialog.setVisible(true);
	}
}
