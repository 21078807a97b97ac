package com.solsavo.gui.utils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Abstracts a single-file save operation for {@link FileChooserUtil#saveFile(javax.swing.JFileChooser, FileSaveTarget)}.
 */
public interface FileSaveTarget {

  /**
   * @return the file to save to, or null if a dialog should be shown to the user
   */
  File getFile();

  /**
   * @return the file filter whose extension should be used (if any)
   */
  FileFilter getFilter();

  /**
   * Resolves the user-selected file against the chosen filter (e.g. append the expected extension).
   *
   * @param file   the file selected in the save dialog
   * @param filter the selected file filter
   * @return the resolved file
   */
  File resolveFile(File file, FileFilter filter);

  /**
   * Writes the content to the file.
   *
   * @param file   the file to write to
   * @param filter the selected file filter
   * @throws IOException if writing fails
   */
  void writeFile(File file, FileFilter filter) throws IOException;

  /**
   * Called after the file has been saved successfully.
   *
   * @param file the saved file
   */
  void onFileSaved(File file);

}
