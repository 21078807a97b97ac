/*
 * Shows a save dialog that offers nine export formats, then lets ExportSaveTarget map the filter
 * the user picked to an exporter. actionPerformed builds a fresh set of filters for each use,
 * installs them on the shared chooser with the session format preselected, and passes the same
 * filter objects to ExportSaveTarget. Once a file is chosen, ExportSaveTarget calls back this
 * action's doExport with that exporter and the file. Subclasses decide the proposed filename and
 * what doExport writes.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.export.Exporter;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public abstract class AbstractExportAction extends AbstractAction {
   public AbstractExportAction() {
   }

   public AbstractExportAction(String name) {
      super(name);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Each filter is a distinct object because ExportSaveTarget compares them by reference. The
      // XML pair share "chlsx" and the JSON pair share "chlsj", so only the object picked tells
      // summary from full session.
      ExtensionFileFilter charlesSessionFilter = new ExtensionFileFilter("chlz", "Charles Session");
      ExtensionFileFilter charlesFileSessionFilter = new ExtensionFileFilter("chls", "Legacy Charles Session File");
      ExtensionFileFilter csvFilter = new ExtensionFileFilter("csv", "Comma Separated File");
      ExtensionFileFilter traceFilter = new ExtensionFileFilter("trace", "HTTP Trace File");
      ExtensionFileFilter xmlSummaryFilter = new ExtensionFileFilter("chlsx", "XML Summary File");
      ExtensionFileFilter xmlSessionFilter = new ExtensionFileFilter("chlsx", "XML Session File");
      ExtensionFileFilter jsonSummaryFilter = new ExtensionFileFilter("chlsj", "JSON Summary File");
      ExtensionFileFilter jsonSessionFilter = new ExtensionFileFilter("chlsj", "JSON Session File");
      ExtensionFileFilter harFilter = new ExtensionFileFilter("har", "HTTP Archive");
      JFileChooser fc = FileChooserUtil.getChooser();
      // The accept-all filter is kept out of the choices, and ExportSaveTarget throws an
      // IOException for any filter it was not given.
      fc.setAcceptAllFileFilterUsed(false);
      fc.addChoosableFileFilter(charlesSessionFilter);
      fc.addChoosableFileFilter(charlesFileSessionFilter);
      fc.addChoosableFileFilter(csvFilter);
      fc.addChoosableFileFilter(traceFilter);
      fc.addChoosableFileFilter(xmlSummaryFilter);
      fc.addChoosableFileFilter(xmlSessionFilter);
      fc.addChoosableFileFilter(jsonSummaryFilter);
      fc.addChoosableFileFilter(jsonSessionFilter);
      fc.addChoosableFileFilter(harFilter);
      fc.setFileFilter(charlesSessionFilter);
      // The filter instances passed here must be the ones added above, or every identity check in
      // ExportSaveTarget.writeFile would fail.
      FileChooserUtil.saveFileNamed(fc, this.defaultFilename(), new ExportSaveTarget(this, charlesSessionFilter, charlesFileSessionFilter, csvFilter, traceFilter, xmlSummaryFilter, xmlSessionFilter, jsonSummaryFilter, jsonSessionFilter, harFilter));
   }

   /**
    * Construct default filename to be proposed in save file dialog.
    *
    * @return  Default filename.
    */
   protected abstract String defaultFilename();

   /**
    * Receives the exporter that ExportSaveTarget chose, and an IOException thrown here passes out
    * of ExportSaveTarget.writeFile.
    */
   public abstract void doExport(Exporter exporter, File file) throws IOException;
}
