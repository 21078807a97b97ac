/*
 * Save request that writes the chosen file through the export action's savePKCS12, using the
 * password given at construction. It offers no default file or filter, since both getters return
 * null. It keeps the chosen file as is and does nothing after saving.
 */
package com.solsavo.gui.menus;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import com.solsavo.gui.utils.FileSaveRequest;
import com.solsavo.lib.ExtensionFileFilter;

final class PkcsSaveCallback implements FileSaveRequest {
    private ExtensionFileFilter filter;
    private char[] password;
    private ExportSSLCACertificateAction action;

    PkcsSaveCallback(ExportSSLCACertificateAction exportSSLCACertificateAction, ExtensionFileFilter extensionFileFilter, char[] cs) {
        this.action = exportSSLCACertificateAction;
        this.filter = extensionFileFilter;
        this.password = cs;
    }

    @Override
    public final File getFile() {
        return null;
    }

    @Override
    public final FileFilter getFileFilter() {
        return null;
    }

    @Override
    public final File adjustFile(File file, FileFilter filefilter) {
        return file;
    }

    @Override
    public final void onSaved(File file) {
    }

    @Override
    public final void writeFile(File file, FileFilter filefilter) throws IOException {
        // The filter is compared by identity, so only the exact instance passed in triggers a
        // write; an equal but different filter writes nothing.
        if (filefilter == this.filter) {
            this.action.savePKCS12(this.password, file);
        }
    }
}
