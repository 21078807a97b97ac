/*
 * Lets the user pick a directory for the settings panel's path field, opening the chooser at the
 * field's current text and writing the chosen absolute path back.
 */
package com.solsavo.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JFileChooser;

final class BrowsePathListener implements ActionListener
{
	private MirrorTool$MySettingsPanel panel;

	BrowsePathListener(MirrorTool$MySettingsPanel settingsPanel)
	{
    	Objects.requireNonNull(settingsPanel);
    	panel = settingsPanel;
    }

	@Override
	public final void actionPerformed(ActionEvent actionEvent)
	{
		JFileChooser jFileChooser;
		// mode 1: directories only
		(jFileChooser = new JFileChooser(panel.tfPath.getText())).setFileSelectionMode(1);
		// Zero is APPROVE_OPTION; cancelling leaves the field as it was.
		if (jFileChooser.showOpenDialog(panel) == 0)
		{
			panel.tfPath.setText(jFileChooser.getSelectedFile().getAbsolutePath());
		}
	}
}
