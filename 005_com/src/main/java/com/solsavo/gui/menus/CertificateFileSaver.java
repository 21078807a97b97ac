package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.gui.utils.FileSaveHandler;
import com.xk72.util.FileCopyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Save handler that copies either the CA certificate or its key to the chosen file, depending on
 * which filter was selected.
 */
final class CertificateFileSaver implements FileSaveHandler {
   private ExtensionFileFilter certificateFilter;
   private ExtensionFileFilter keyFilter;
   private SaveSSLCACertificateAction action;

   CertificateFileSaver(SaveSSLCACertificateAction action, ExtensionFileFilter certificateFilter, ExtensionFileFilter keyFilter) {
      this.action = action;
      this.certificateFilter = certificateFilter;
      this.keyFilter = keyFilter;
   }

   /**
    * No suggested file and no default filter; the chosen file is used unchanged.
    */
   public final File getSuggestedFile() {
      return null;
   }

   public final FileFilter getDefaultFilter() {
      return null;
   }

   public final File resolveFile(File file, FileFilter fileFilter) {
      return file;
   }

   public final void fileSelected(File file) {
   }

   public final void exportCertificate(File file, FileFilter fileFilter) throws IOException {
      // Filters are compared by identity, so the chooser must offer the same instances given to
      // the constructor. With any other filter nothing is written and no error is raised.
      if(fileFilter == this.certificateFilter) {
         File certificateFile = CharlesContext.getInstance().getSslManager().getCertificateFile();
         // A missing source file raises FileNotFoundException instead of producing an empty copy.
         if(certificateFile.exists()) {
            FileCopyUtils.copy(certificateFile, file);
         } else {
            throw new FileNotFoundException("Couldn\'t find certifiate file.");
         }
      } else {
         if(fileFilter == this.keyFilter) {
            File keyFile = CharlesContext.getInstance().getSslManager().getKeyFile();
            if(keyFile.exists()) {
               FileCopyUtils.copy(keyFile, file);
            } else {
               throw new FileNotFoundException("Couldn\'t find certifiate file.");
            }
         }

      }
   }
}
