/*
 * Adapts a FileSelection to the FileWriterAction callback. writeTo hands the given file, together
 * with the filter fixed at construction, to the selection's processFile, and lets any IOException
 * from it propagate.
 */
package com.solsavo.gui.utils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import com.xk72.util.FileWriterAction;

final class FileProcessor implements FileWriterAction {

    private FileSelection target;
    private FileFilter filter;

    FileProcessor(final FileSelection target, final FileFilter filter) {
        this.target = target;
        this.filter = filter;
    }

    @Override
    public final void writeTo(final File file) throws IOException {
        target.processFile(file, filter);
    }

}
