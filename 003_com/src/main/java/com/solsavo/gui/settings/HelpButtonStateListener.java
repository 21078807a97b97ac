/*
 * Keeps the settings dialog's help button in step with the current panel. The button is enabled
 * exactly when that panel's help is non-null, so an empty string still enables it. With no current
 * panel the button is left as it is.
 */
package com.solsavo.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonStateListener implements ChangeListener {
	private JButton button;
	private SettingsDialog dialog;

	HelpButtonStateListener(SettingsDialog dialog, JButton helpButton) {
		this.button = helpButton;
		this.dialog = dialog;
	}

	@Override
	public final void stateChanged(ChangeEvent changeEvent) {
		SettingsPanel currentPanel = dialog.getCurrentPanel();
		if (currentPanel != null) {
			button.setEnabled(currentPanel.getHelp() != null);
		}
	}
}
