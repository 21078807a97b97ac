/*
 * A FileSaveRequest base with no preset file or filter. It keeps the chosen file unchanged and
 * does nothing after saving, leaving the other methods to subclasses.
 */
package com.solsavo.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class NullFileDialog implements FileSaveRequest {
    @Override
    public final File getFile() {
        return null;
    }

    @Override
    public final FileFilter getFileFilter() {
        return null;
    }

    @Override
    public final File adjustFile(File file, FileFilter filter) {
        return file;
    }

    @Override
    public final void onSaved(File file) {
    }
}
