package com.solsavo.gui.utils;

import com.xk72.util.FileOperation;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Adapts a FileSaveTarget to FileOperation, passing the filter captured at construction to every
 * write.
 */
final class FileSaveWriter implements FileOperation {

  private FileSaveTarget target;
  private FileFilter filter;

  FileSaveWriter(FileSaveTarget target, FileFilter filter) {
    this.target = target;
    this.filter = filter;
  }

  @Override
  public final void process(File file) throws IOException {
    target.writeFile(file, filter);
  }

}
