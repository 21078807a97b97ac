/*
 * Enables the remove button for server certificates only while the table selection holds something
 * removable, as judged by hasRemovableSelection.
 */
package com.solsavo.gui.settings;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ServerCertSelectionListener implements ListSelectionListener {
	private ServerSSLCertificatesSettingsPanel panel;
	private JTable table;
	private JButton button;

	ServerCertSelectionListener(ServerSSLCertificatesSettingsPanel panel, JButton button, JTable table) {
		this.panel = panel;
		this.button = button;
		this.table = table;
	}

	@Override
	public final void valueChanged(ListSelectionEvent listSelectionEvent) {
		// Events sent while the selection is still adjusting are skipped, so the check runs once
		// the selection settles.
		if (!listSelectionEvent.getValueIsAdjusting()) {
			this.button.setEnabled(ServerSSLCertificatesSettingsPanel.hasRemovableSelection(table));
		}
	}
}
