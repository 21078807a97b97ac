/*
 * Forwards every action event to ExternalProxySettingsPanel.updateForm on the panel given at
 * construction; the event itself is ignored.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExternalProxyUpdateListener implements ActionListener {
	private ExternalProxySettingsPanel panel;
	ExternalProxyUpdateListener(ExternalProxySettingsPanel panel) {
		this.panel = panel;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.updateForm();
	}
}
