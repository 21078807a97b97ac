/*
 * Acts as the save request that AbstractExportAction hands to FileChooserUtil.saveFileNamed. It
 * holds the nine filter objects created for one dialog, and writeFile maps the filter the user
 * picked to an exporter by reference equality. That exporter is then passed, with the chosen file,
 * to the action's doExport. getFile and getFileFilter return null, adjustFile returns the given
 * file unchanged, and onSaved does nothing.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.export.AbstractSessionExporter;
import com.solsavo.export.ChlsExporter;
import com.solsavo.export.CharlesSessionExporter;
import com.solsavo.export.CsvExporter;
import com.solsavo.export.HarExporter;
import com.solsavo.export.JsonExporter;
import com.solsavo.export.HeadersOnlyJsonExporter;
import com.solsavo.export.NullBodyWriter;
import com.solsavo.export.TraceExporter;
import com.solsavo.export.XmlExporter;
import com.solsavo.gui.utils.FileSaveRequest;
import com.solsavo.lib.ExtensionFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

final class ExportSaveTarget implements FileSaveRequest {
   /**
    * These fields must hold the exact instances added to the chooser, because writeFile compares
    * them with == rather than by extension.
    */
   private ExtensionFileFilter sessionFilter;
   private ExtensionFileFilter legacySessionFilter;
   private ExtensionFileFilter csvFilter;
   private ExtensionFileFilter traceFilter;
   private ExtensionFileFilter xmlSummaryFilter;
   private ExtensionFileFilter xmlSessionFilter;
   private ExtensionFileFilter jsonSummaryFilter;
   private ExtensionFileFilter jsonSessionFilter;
   private ExtensionFileFilter harFilter;
   private AbstractExportAction exportAction;

   ExportSaveTarget(AbstractExportAction actionArg, ExtensionFileFilter charlesSessionFilterArg, ExtensionFileFilter charlesFileSessionFilterArg, ExtensionFileFilter csvFilterArg, ExtensionFileFilter traceFilterArg, ExtensionFileFilter xmlSummaryFilterArg, ExtensionFileFilter xmlSessionFilterArg, ExtensionFileFilter jsonSummaryFilterArg, ExtensionFileFilter jsonSessionFilterArg, ExtensionFileFilter harFilterArg) {
      this.sessionFilter = charlesSessionFilterArg;
      this.legacySessionFilter = charlesFileSessionFilterArg;
      this.csvFilter = csvFilterArg;
      this.traceFilter = traceFilterArg;
      this.xmlSummaryFilter = xmlSummaryFilterArg;
      this.xmlSessionFilter = xmlSessionFilterArg;
      this.jsonSummaryFilter = jsonSummaryFilterArg;
      this.jsonSessionFilter = jsonSessionFilterArg;
      this.harFilter = harFilterArg;
      // Only the action is checked for null, so a null action fails here at construction instead
      // of later when a file is written.
      Objects.requireNonNull(actionArg);
      this.exportAction = actionArg;
   }

   @Override
   public final File getFile() {
      return null;
   }

   @Override
   public final FileFilter getFileFilter() {
      return null;
   }

   @Override
   public final File adjustFile(File file, FileFilter fileFilter) {
      return file;
   }

   @Override
   public final void onSaved(File file) {
   }

   /**
    * XML Summary and XML Session share "chlsx" but lead to NullBodyWriter and XmlExporter. JSON
    * Summary and JSON Session lead to HeadersOnlyJsonExporter and JsonExporter. Any filter not
    * held here, including null, throws an IOException before doExport is reached.
    */
   @Override
   public final void writeFile(File file, FileFilter fileFilter) throws IOException {
      AbstractSessionExporter exporter;
      if (fileFilter == this.sessionFilter) {
         exporter = new CharlesSessionExporter();
      } else if (fileFilter == this.legacySessionFilter) {
         exporter = new ChlsExporter();
      } else if (fileFilter == this.csvFilter) {
         exporter = new CsvExporter();
      } else if (fileFilter == this.traceFilter) {
         exporter = new TraceExporter();
      } else if (fileFilter == this.xmlSummaryFilter) {
         exporter = new NullBodyWriter();
      } else if (fileFilter == this.xmlSessionFilter) {
         exporter = new XmlExporter();
      } else if (fileFilter == this.jsonSummaryFilter) {
         exporter = new HeadersOnlyJsonExporter();
      } else if (fileFilter == this.jsonSessionFilter) {
         exporter = new JsonExporter();
      } else {
         if (fileFilter != this.harFilter) {
            throw new IOException("Unknown export type: " + fileFilter);
         }
         exporter = new HarExporter();
      }

      this.exportAction.doExport(exporter, file);
   }

}
