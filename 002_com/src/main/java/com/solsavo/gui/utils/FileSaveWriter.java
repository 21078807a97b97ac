package com.solsavo.gui.utils;

import com.xk72.util.FileWriterAction;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Adapts a FileSaveTarget to FileWriterAction, passing the filter captured at construction to every
 * write.
 */
final class FileSaveWriter implements FileWriterAction {

  private FileSaveTarget target;
  private FileFilter filter;

  FileSaveWriter(FileSaveTarget target, FileFilter filter) {
    this.target = target;
    this.filter = filter;
  }

  @Override
  public final void writeTo(File file) throws IOException {
    target.writeFile(file, filter);
  }

}
