/*
 * Lets the user pick a file or directory as the root of a mapping and copies its path into the
 * panel's local path field.
 */
package com.solsavo.tools;

import com.solsavo.gui.utils.FileChooserUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class MapLocalFileChooserListener implements ActionListener {
  private MapLocalTool.MapLocalFormPanel panel;

  MapLocalFileChooserListener(MapLocalTool.MapLocalFormPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    JFileChooser chooser;
    (chooser = FileChooserUtil.getChooser()).setFileSelectionMode(2);
    chooser.setDialogTitle("Select a file or directory for the root of the mapping");
    chooser.setApproveButtonText("Select");
    // 0 is APPROVE_OPTION. Cancelling or an error leaves the field as it was.
    if (chooser.showOpenDialog(this.panel) == 0) {
      File selectedFile;
      String path = (selectedFile = chooser.getSelectedFile()).getPath();
      this.panel.localPath.setText(path);
    }
  }
}
