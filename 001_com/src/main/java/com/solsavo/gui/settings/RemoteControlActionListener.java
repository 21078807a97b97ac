/*
 * Forwards every action event to RemoteControlSettingsPanel.createFileChooser on the panel given
 * at construction, ignoring the event's details.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteControlActionListener implements ActionListener {
	private RemoteControlSettingsPanel panel;
	RemoteControlActionListener(RemoteControlSettingsPanel panel) {
		this.panel = panel;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.createFileChooser();
	}
}
