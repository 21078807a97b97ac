/*
 * Callback contract for saveFileNamed: it presets a file and filter, adjusts chosen names, writes
 * the content and hears of success.
 */
package com.solsavo.gui.utils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public interface FileSaveRequest {
   File getFile();

   FileFilter getFileFilter();

   File adjustFile(File file, FileFilter filter);

   void writeFile(File file, FileFilter filter) throws IOException;

   void onSaved(File file);
}
