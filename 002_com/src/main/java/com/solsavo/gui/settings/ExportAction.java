/*
 * Exports the settings the user picked. It copies the checked sections of the current
 * configuration into a new export, suggests a file name and asks for a target file. It then writes
 * the export and closes the dialog only when the write succeeds.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigurationAccessor;

class ExportAction extends AbstractAction {
  final MultiSelectListPanel listPanel;
  final ImportExportDialog dialog;

  ExportAction(ImportExportDialog dialog, MultiSelectListPanel listPanel) {
    this.listPanel = listPanel;
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    List<ConfigurationAccessor<?>> selectedOptions = this.listPanel.getSelectedOptions();
    CharlesExport export = new CharlesExport();
    // The export is filled before the save dialog opens, so cancelling simply discards it without
    // writing anything.
    ConfigExporter.exportSettings(this.dialog.ctx.getConfiguration(), export, selectedOptions);
    JFileChooser chooser;
    (chooser = this.dialog.createFileChooser()).setFileSelectionMode(JFileChooser.FILES_ONLY);
    List<ConfigurationAccessor<?>> namingOptions = this.listPanel.getSelectedOptions();
    // With exactly one option checked, for example one named X, the suggested file is X.xml; with
    // none or several checked it is Charles Settings.xml.
    String fileName = namingOptions.size() == 1 ? namingOptions.iterator().next().getName() : "Charles Settings";
    chooser.setSelectedFile(new File(fileName + ".xml"));
    if (chooser.showSaveDialog(this.dialog) == JFileChooser.APPROVE_OPTION) {
      File selectedFile = chooser.getSelectedFile();
      // Appends .xml to names that lack it, so settings becomes settings.xml in the same folder;
      // the check is case-sensitive, so settings.XML becomes settings.XML.xml.
      if (!selectedFile.getName().endsWith(".xml")) {
        selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".xml");
      }

      // If the write fails, the dialog stays open.
      if (ConfigExporter.writeExport(export, selectedFile)) {
        this.dialog.dispose();
      }
    }

  }
}
