/*
 * Opens a file chooser that accepts files or directories and, when the user approves a choice,
 * writes its path into the panel's local path field.
 */
package com.solsavo.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Objects;

import javax.swing.JFileChooser;

import com.solsavo.gui.utils.FileChooserUtil;

/**
 * Lets the user choose the local root file or directory of a Map Local
 * mapping.
 */
final class MapLocalRootBrowseListener implements ActionListener {
	private MapLocalTool$MapLocalFormPanel panel;

	MapLocalRootBrowseListener(MapLocalTool$MapLocalFormPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JFileChooser chooser = FileChooserUtil.getFileChooser();

		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("Select a file or directory for the root of the mapping");
		chooser.setApproveButtonText("Select");

		// The dialog is modal and placed relative to the panel; cancelling or an error leaves the
		// field unchanged.
		int returnval = chooser.showOpenDialog(panel);

		if (returnval == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			this.panel.localPath.setText(file.getPath());
		}
	}
}
