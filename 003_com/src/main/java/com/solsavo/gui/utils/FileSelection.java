/*
 * Contract for a file-picking source: it reports the picked file and filter, maps a file and
 * filter to a file, processes a file with a filter, and takes notice of a file. FileProcessor
 * calls processFile.
 */
package com.solsavo.gui.utils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public interface FileSelection {
    File getSelectedFile();

    FileFilter getFileFilter();

    File resolveFile(File selectedFile, FileFilter filter);

    void processFile(File file, FileFilter filter) throws IOException;

    void notifyFile(File file);
}
