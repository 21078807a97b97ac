/*
 * Gives a save request fixed answers: no preset file or filter, the chosen file kept unchanged,
 * and nothing done after saving.
 */
package com.solsavo.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class DefaultSaveTarget implements FileSaveRequest {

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

}
