/*
 * Opens a directory-only chooser that starts at the path already in the panel's text field. On
 * approval, it writes the chosen folder back into that field.
 */
package com.solsavo.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class MirrorFolderChooserListener implements ActionListener {
  private MirrorTool.MySettingsPanel panel;

  MirrorFolderChooserListener(MirrorTool.MySettingsPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    JFileChooser chooser;
    (chooser = new JFileChooser(this.panel.tfPath.getText())).setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(this.panel) == JFileChooser.APPROVE_OPTION) {
      File selectedFile;
      // getAbsolutePath keeps the field from ever holding a relative path taken from the chooser.
      String path = (selectedFile = chooser.getSelectedFile()).getAbsolutePath();
      this.panel.tfPath.setText(path);
    }
  }
}
