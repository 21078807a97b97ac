/*
 * Opens the descriptor registry settings as a modal dialog from the options panel's button, with a
 * close listener that makes the panel reload its message types afterwards.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.settings.ProtobufSettingsPanel;
import com.solsavo.gui.settings.SettingsDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class DescriptorRegistryAction implements ActionListener {
	final PayloadOptionsPanel host;

	DescriptorRegistryAction(PayloadOptionsPanel host) {
		this.host = Objects.requireNonNull(host);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The owner is the dialog that holds the button, or null if the button is not inside one.
		Dialog owner = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this.host.openRegistryButton);
		SettingsDialog dialog = new SettingsDialog(owner, "Descriptor Registry", new ProtobufSettingsPanel().getRegistryPanels());
		dialog.setModal(true);
		dialog.addWindowListener(new DialogCloseListener(this));
		dialog.setVisible(true);
	}
}
