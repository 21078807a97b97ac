/*
 * Loads an export file for import. It shows an open dialog limited to files, reads the chosen file
 * as an export and stores it on the dialog as the pending import. It then offers that export's
 * accessors as the list panel's options and enables the save button.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;

class ChooseFileAction extends AbstractAction {
  final MultiSelectListPanel listPanel;
  final JButton saveButton;
  final ImportExportDialog dialog;

  ChooseFileAction(ImportExportDialog dialog, MultiSelectListPanel listPanel, JButton saveButton) {
    this.listPanel = listPanel;
    this.saveButton = saveButton;
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    JFileChooser chooser;
    (chooser = this.dialog.createFileChooser()).setFileSelectionMode(JFileChooser.FILES_ONLY);
    CharlesExport charlesExport;
    List optionList;
    // Nothing changes when the user cancels or readExport returns null, so any earlier pending
    // import and option list stay in place.
    if (chooser.showOpenDialog(this.dialog) == JFileChooser.APPROVE_OPTION
      && (charlesExport = ConfigExporter.getInstance().readExport(chooser.getSelectedFile())) != null) {
      // Stored on the dialog so the import action can later apply whichever of its options remain
      // checked.
      this.dialog.pendingImport = charlesExport;
      optionList = ConfigExporter.getInstance().getAccessors(charlesExport);
      this.listPanel.setOptions(optionList);
      this.saveButton.setEnabled(true);
    }

  }
}
