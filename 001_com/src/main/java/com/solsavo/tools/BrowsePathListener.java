/*
 * Button handler for the auto-save settings panel that lets the user pick a directory and writes
 * its absolute path into the panel's path field.
 */
package com.solsavo.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class BrowsePathListener implements ActionListener {

  private AutoSaveTool tool;
  private AutoSaveToolSettingsPanel panel;

  BrowsePathListener(AutoSaveToolSettingsPanel panel, AutoSaveTool tool) {
    this.panel = panel;
    this.tool = tool;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e) {
    // The chooser opens at whatever directory the path field currently holds, so a previously
    // typed path becomes the starting point.
    JFileChooser fileDialog = new JFileChooser(panel.tfPath.getText());
    fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // Only an approved choice replaces the field text; cancelling or closing the dialog leaves the
    // typed path as it was.
    int result = fileDialog.showOpenDialog(panel);
    if (result == JFileChooser.APPROVE_OPTION) {
      panel.tfPath.setText(fileDialog.getSelectedFile().getAbsolutePath());
    }
  }

}
