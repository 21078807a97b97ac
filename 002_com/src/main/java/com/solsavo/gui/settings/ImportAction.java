/*
 * Applies the pending import to the live configuration, limited to the options that are still
 * enabled and checked, then saves the configuration and closes the dialog only if the save
 * succeeds.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;

import com.solsavo.config.export.ConfigExporter;

class ImportAction extends AbstractAction {
  final MultiSelectListPanel listPanel;
  final ImportExportDialog dialog;

  ImportAction(ImportExportDialog dialog, MultiSelectListPanel listPanel) {
    this.listPanel = listPanel;
    this.dialog = Objects.requireNonNull(dialog);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    List selectedOptions = this.listPanel.getSelectedOptions();
    // pendingImport is set by ChooseFileAction, which is also what enables the import button.
    ConfigExporter.importSettings(this.dialog.pendingImport, this.dialog.ctx.getConfiguration(), selectedOptions);
    if (this.dialog.save()) {
      this.dialog.dispose();
    }

  }
}
