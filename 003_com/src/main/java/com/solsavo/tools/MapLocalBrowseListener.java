/*
 * Handles the browse button on the map-local form. It opens the shared file chooser in
 * files-and-directories mode with its own title and button text. Only when the user approves a
 * choice is the chosen path written into the panel's local path field, so cancelling leaves the
 * field unchanged.
 */
package com.solsavo.tools;

import com.solsavo.gui.utils.FileChooserUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Objects;

import javax.swing.JFileChooser;

final class MapLocalBrowseListener implements ActionListener {

	private MapLocalTool.MapLocalFormPanel panel;

	MapLocalBrowseListener(final MapLocalTool.MapLocalFormPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		JFileChooser chooser;
		(chooser = FileChooserUtil.getChooser()).setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("Select a file or directory for the root of the mapping");
		chooser.setApproveButtonText("Select");
		int result;
		if ((result = chooser.showOpenDialog(panel)) == JFileChooser.APPROVE_OPTION) {
			File selectedFile;
			String path = (selectedFile = chooser.getSelectedFile()).getPath();
			panel.localPath.setText(path);
		}
	}
}
