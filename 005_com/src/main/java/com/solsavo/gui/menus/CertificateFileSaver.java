/*
 * Save request that copies an existing certificate file or key file to the chosen destination; the
 * file filter the user picked decides which one. It offers no default file or filter, leaves the
 * chosen file unchanged and does nothing after saving, so writeFile is the only method that does
 * work.
 */
package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.gui.utils.FileSaveRequest;
import com.xk72.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

final class CertificateFileSaver implements FileSaveRequest {
   private ExtensionFileFilter certificateFilter;
   private ExtensionFileFilter keyFilter;
   private SaveSSLCACertificateAction action;

   CertificateFileSaver(SaveSSLCACertificateAction action, ExtensionFileFilter certificateFilter, ExtensionFileFilter keyFilter) {
      this.action = action;
      this.certificateFilter = certificateFilter;
      this.keyFilter = keyFilter;
   }

   public final File getFile() {
      return null;
   }

   public final FileFilter getFileFilter() {
      return null;
   }

   public final File adjustFile(File file, FileFilter fileFilter) {
      return file;
   }

   public final void onSaved(File file) {
   }

   public final void writeFile(File file, FileFilter fileFilter) throws IOException {
      // Filters are compared by identity, so only the exact instances passed to the constructor
      // match. A filter that matches neither writes nothing and raises no error.
      if(fileFilter == this.certificateFilter) {
         File certificateFile = CharlesContext.getInstance().getSslManager().getCertificateFile();
         // A missing source file is reported as FileNotFoundException, an IOException that the
         // caller of writeFile must handle.
         if(certificateFile.exists()) {
            FileUtil.copyFile(certificateFile, file);
         } else {
            throw new FileNotFoundException("Couldn\'t find certifiate file.");
         }
      } else {
         if(fileFilter == this.keyFilter) {
            File keyFile = CharlesContext.getInstance().getSslManager().getKeyFile();
            if(keyFile.exists()) {
               FileUtil.copyFile(keyFile, file);
            } else {
               throw new FileNotFoundException("Couldn\'t find certifiate file.");
            }
         }

      }
   }
}
