/*
 * Handles the save step of a session export. The action supplies nine filter instances, one for
 * each output format. When the user confirms a file, writeFile finds which of those instances was
 * selected, builds the matching exporter and gives it to the action's doExport with the chosen
 * file. The remaining callbacks do nothing, so all the work happens in writeFile.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.export.HarExporter;
import com.solsavo.export.JsonExporter;
import com.solsavo.export.AbstractSessionExporter;
import com.solsavo.export.CsvExporter;
import com.solsavo.export.HeadersOnlyJsonExporter;
import com.solsavo.export.CharlesSessionExporter;
import com.solsavo.export.NullBodyWriter;
import com.solsavo.export.ChlsExporter;
import com.solsavo.export.TraceExporter;
import com.solsavo.export.XmlExporter;
import com.solsavo.gui.utils.FileSaveRequest;
import com.solsavo.lib.ExtensionFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

/**
 * Maps the filter chosen in the save dialog to a session exporter and passes the file to the
 * export action. The FileSaveRequest getters return null and resolveFile returns its input
 * unchanged.
 */
final class ExportFileChooser implements FileSaveRequest {
   /**
    * The filter fields are compared by reference in writeFile, so they must be the same objects
    * that were offered in the save dialog.
    */
   private ExtensionFileFilter fileFilterSource;
   private ExtensionFileFilter fileFilterOne;
   private ExtensionFileFilter fileFilterTwo;
   private ExtensionFileFilter fileFilterThree;
   private ExtensionFileFilter fileFilterFour;
   private ExtensionFileFilter fileFilterFive;
   private ExtensionFileFilter fileFilterSix;
   private ExtensionFileFilter fileFilterSeven;
   private ExtensionFileFilter fileFilterEight;
   private AbstractExportAction exportAction;

   /**
    * Only the export action is checked for null; the filters are stored exactly as given.
    */
   ExportFileChooser(AbstractExportAction exportAction, ExtensionFileFilter fileFilterSource, ExtensionFileFilter fileFilterOne, ExtensionFileFilter fileFilterTwo, ExtensionFileFilter fileFilterThree, ExtensionFileFilter fileFilterFour, ExtensionFileFilter fileFilterFive, ExtensionFileFilter fileFilterSix, ExtensionFileFilter fileFilterSeven, ExtensionFileFilter fileFilterEight) {
      this.fileFilterSource = fileFilterSource;
      this.fileFilterOne = fileFilterOne;
      this.fileFilterTwo = fileFilterTwo;
      this.fileFilterThree = fileFilterThree;
      this.fileFilterFour = fileFilterFour;
      this.fileFilterFive = fileFilterFive;
      this.fileFilterSix = fileFilterSix;
      this.fileFilterSeven = fileFilterSeven;
      this.fileFilterEight = fileFilterEight;
      Objects.requireNonNull(exportAction);
      this.exportAction = exportAction;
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
   public final void onSaved(File lastFile) {
   }

   /**
    * The selected filter picks the exporter by identity, not by description or extension. If the
    * same filter instance were passed in two positions, the earlier branch would win.
    */
   @Override
   public final void writeFile(File selectedFile, FileFilter selectedFilter) throws IOException {
      AbstractSessionExporter exporter;
      // Example: the selected filter is the object passed as fileFilterTwo; the first two tests
      // fail, the third matches, and a CsvExporter is used.
      if (selectedFilter == this.fileFilterSource) {
         exporter = new CharlesSessionExporter();
      } else if (selectedFilter == this.fileFilterOne) {
         exporter = new ChlsExporter();
      } else if (selectedFilter == this.fileFilterTwo) {
         exporter = new CsvExporter();
      } else if (selectedFilter == this.fileFilterThree) {
         exporter = new TraceExporter();
      } else if (selectedFilter == this.fileFilterFour) {
         exporter = new NullBodyWriter();
      } else if (selectedFilter == this.fileFilterFive) {
         exporter = new XmlExporter();
      } else if (selectedFilter == this.fileFilterSix) {
         exporter = new HeadersOnlyJsonExporter();
      } else if (selectedFilter == this.fileFilterSeven) {
         exporter = new JsonExporter();
      } else {
         // Any filter that matches none of the nine fields, including an "all files" filter, ends
         // the export with an IOException that includes the filter's string form.
         if (selectedFilter != this.fileFilterEight) {
            throw new IOException("Unknown export type: " + selectedFilter);
         }

         exporter = new HarExporter();
      }

      // The exporter is always a new instance, so no exporter state carries over from one export
      // to the next.
      this.exportAction.doExport(exporter, selectedFile);
   }
}
