package com.solsavo.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * With no preset file or filter, saveFileWithName always shows the dialog, and the chosen file
 * passes through unchanged.
 */
public abstract class DefaultSaveTarget implements FileSelection {

  @Override
  public final File getSelectedFile() {
    return null;
  }

  @Override
  public final FileFilter getFileFilter() {
    return null;
  }

  @Override
  public final File resolveFile(File file, FileFilter fileFilter) {
    return file;
  }

  @Override
  public final void notifyFile(File file) {
  }

}
