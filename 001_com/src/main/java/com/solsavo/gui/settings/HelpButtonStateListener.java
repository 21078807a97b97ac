/*
 * Enables the help button only when the current settings page returns non-null help; an empty
 * string still counts. When no page is current, the button keeps its previous state.
 */
package com.solsavo.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonStateListener implements ChangeListener {
	private JButton button;
	private SettingsDialog dialog;

	HelpButtonStateListener(SettingsDialog dialog, JButton button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		SettingsPanel panel = dialog.getCurrentPanel();
		if (panel != null) {
			button.setEnabled(panel.getHelp() != null);
		}
	}
}
