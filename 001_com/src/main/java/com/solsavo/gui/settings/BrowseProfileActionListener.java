/*
 * Lets the user pick a profile directory for the Firefox proxy settings panel. A directory chooser
 * opens at the current path text, and an approved choice is written back into that field before
 * the panel refreshes its form.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class BrowseProfileActionListener implements ActionListener {
	private ProxySettingsPanel.MozillaFirefoxPanel panel;
	private ProxySettingsPanel settingsPanel;

	BrowseProfileActionListener(ProxySettingsPanel.MozillaFirefoxPanel panel, ProxySettingsPanel settingsPanel) {
		this.panel = panel;
		this.settingsPanel = settingsPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		final JFileChooser fc = new JFileChooser(panel.profilePath.getText());
		fc.setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// updateForm runs only after an approved choice, so a cancelled dialog leaves both the
		// field and the form as they were.
		if (fc.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
			panel.profilePath.setText(fc.getSelectedFile().getAbsolutePath());
			panel.updateForm();
		}

	}
}
