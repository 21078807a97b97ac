/*
 * Serves as the save request for the export chooser. When a file is to be written, it maps the
 * chosen file filter to a session exporter and passes the exporter and file to the export action's
 * doExport. The filters are matched by object identity against the instances the action created.
 * This is what tells apart the two XML formats, and the two JSON formats, that share an extension.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.export.ChlsJsonExporter;
import com.solsavo.export.CharlesSessionExporter;
import com.solsavo.export.CsvExporter;
import com.solsavo.export.HarExporter;
import com.solsavo.export.JsonExporter;
import com.solsavo.export.NullBodyWriter;
import com.solsavo.export.SessionExporter;
import com.solsavo.export.SessionSerializer;
import com.solsavo.export.SessionXmlExporter;
import com.solsavo.export.TraceExporter;
import com.solsavo.gui.utils.FileSaveRequest;
import com.solsavo.lib.ExtensionFileFilter;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

final class ExportTypeChooser implements FileSaveRequest {

    private ExtensionFileFilter sessionFilter;

    private ExtensionFileFilter legacySessionFilter;

    private ExtensionFileFilter csvFilter;

    private ExtensionFileFilter traceFilter;

    private ExtensionFileFilter xmlSummaryFilter;

    private ExtensionFileFilter xmlSessionFilter;

    private ExtensionFileFilter jsonSummaryFilter;

    private ExtensionFileFilter jsonSessionFilter;

    private ExtensionFileFilter harFilter;

    private AbstractExportAction exportAction;

    ExportTypeChooser(AbstractExportAction exportAction, ExtensionFileFilter sessionFilter, ExtensionFileFilter legacySessionFilter, ExtensionFileFilter csvFilter,
            ExtensionFileFilter traceFilter, ExtensionFileFilter xmlSummaryFilter, ExtensionFileFilter xmlSessionFilter, ExtensionFileFilter jsonSummaryFilter,
            ExtensionFileFilter jsonSessionFilter, ExtensionFileFilter harFilter) {
        this.exportAction = exportAction;
        this.sessionFilter = sessionFilter;
        this.legacySessionFilter = legacySessionFilter;
        this.csvFilter = csvFilter;
        this.traceFilter = traceFilter;
        this.xmlSummaryFilter = xmlSummaryFilter;
        this.xmlSessionFilter = xmlSessionFilter;
        this.jsonSummaryFilter = jsonSummaryFilter;
        this.jsonSessionFilter = jsonSessionFilter;
        this.harFilter = harFilter;
    }

    /**
     * No preset file or filter is supplied; this method and getFileFilter both return null.
     */
    @Override
    public final File getFile() {
        return null;
    }

    @Override
    public final FileFilter getFileFilter() {
        return null;
    }

    /**
     * The file is used exactly as chosen, and no extension is added here.
     */
    @Override
    public final File adjustFile(File f, FileFilter fileFilter) {
        return f;
    }

    @Override
    public final void writeFile(File file, FileFilter fileFilter) throws IOException {
        SessionExporter fileExporter;
        // The comparisons use ==, so an equal-looking filter built elsewhere matches nothing and
        // ends in the IOException below.
        if (fileFilter == this.sessionFilter) {
            fileExporter = new CharlesSessionExporter();
        } else if (fileFilter == this.legacySessionFilter) {
            fileExporter = new SessionSerializer();
        } else if (fileFilter == this.csvFilter) {
            fileExporter = new CsvExporter();
        } else if (fileFilter == this.traceFilter) {
            fileExporter = new TraceExporter();
        } else if (fileFilter == this.xmlSummaryFilter) {
            // The XML summary choice uses NullBodyWriter.
            fileExporter = new NullBodyWriter();
        } else if (fileFilter == this.xmlSessionFilter) {
            fileExporter = new SessionXmlExporter();
        } else if (fileFilter == this.jsonSummaryFilter) {
            fileExporter = new JsonExporter();
        } else if (fileFilter == this.jsonSessionFilter) {
            fileExporter = new ChlsJsonExporter();
        } else if (fileFilter == this.harFilter) {
            fileExporter = new HarExporter();
        } else {
            // Any unmatched filter, null included, fails with the filter's text in the message.
            throw new IOException("Unknown export type: " + fileFilter);
        }
        // An IOException from doExport propagates to the caller.
        this.exportAction.doExport(fileExporter, file);
    }

    /**
     * Nothing happens after a successful save.
     */
    @Override
    public final void onSaved(File file) {

    }

}
