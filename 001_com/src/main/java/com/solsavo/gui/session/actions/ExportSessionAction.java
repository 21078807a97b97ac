/*
 * Exports a whole session. It offers the given file name as the default in the save chooser, or
 * Untitled when none was given. The exporter chosen from the filter writes the session straight to
 * the file.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.export.Exporter;
import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;

public class ExportSessionAction extends AbstractExportAction {

    private final Session2 session;

    private final String defaultFileName;

    public ExportSessionAction(Session2 session, String fileName) {
        this.session = session;
        this.defaultFileName = fileName;
    }

    @Override
    public void doExport(Exporter exporter, File file) throws IOException {
        exporter.exportToFile(session, file);
    }

    @Override
    protected String defaultFilename() {
        if (this.defaultFileName != null) {
            return this.defaultFileName;
        } else {
            return "Untitled";
        }
    }

}
