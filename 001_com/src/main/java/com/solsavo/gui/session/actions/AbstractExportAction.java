/*
 * Lets the user save a session in one of nine formats. actionPerformed fills a file chooser with
 * one filter per format and hands the filters to ExportTypeChooser. That chooser picks an exporter
 * for the chosen filter and calls back into the subclass's doExport. defaultFilename supplies the
 * name shown first.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.export.SessionFileExporter;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public abstract class AbstractExportAction extends AbstractAction {

    public AbstractExportAction() {
    }

    public AbstractExportAction(String name){
        super(name);
    }

    /**
     * Called with the exporter that matches the chosen filter. The subclass decides what to export
     * into the file.
     */
    public abstract void doExport(SessionFileExporter exporter, File file) throws IOException;

    /**
     * Returns the name offered in the chooser before the user edits it.
     */
    protected abstract String defaultFilename();

    @Override
    public void actionPerformed(ActionEvent e) {
        final ExtensionFileFilter chlz = new ExtensionFileFilter("chlz", "Charles Session");
        final ExtensionFileFilter chls = new ExtensionFileFilter("chls", "Legacy Charles Session File");
        final ExtensionFileFilter csv = new ExtensionFileFilter("csv", "Comma Separated File");
        final ExtensionFileFilter trace = new ExtensionFileFilter("trace", "HTTP Trace File");
        // The XML and the JSON formats each have two filters with the same extension. Only the
        // filter object, not the extension, tells a summary from a session.
        final ExtensionFileFilter chlsxSummary = new ExtensionFileFilter("chlsx", "XML Summary File");
        final ExtensionFileFilter chlsxSession = new ExtensionFileFilter("chlsx", "XML Session File");
        final ExtensionFileFilter chlsjSummary = new ExtensionFileFilter("chlsj", "JSON Summary File");
        final ExtensionFileFilter chlsjSession = new ExtensionFileFilter("chlsj", "JSON Session File");
        final ExtensionFileFilter har = new ExtensionFileFilter("har", "HTTP Archive");
        JFileChooser chooser = FileChooserUtil.getChooser();
        // With the all-files filter turned off, every choice the user can make is one of the nine
        // filters below, and each of them maps to an exporter.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(chlz);
        chooser.addChoosableFileFilter(chls);
        chooser.addChoosableFileFilter(csv);
        chooser.addChoosableFileFilter(trace);
        chooser.addChoosableFileFilter(chlsxSummary);
        chooser.addChoosableFileFilter(chlsxSession);
        chooser.addChoosableFileFilter(chlsjSummary);
        chooser.addChoosableFileFilter(chlsjSession);
        chooser.addChoosableFileFilter(har);
        // The chooser starts on the current session format.
        chooser.setFileFilter(chlz);
        // The same filter instances go to ExportTypeChooser, which matches them by reference.
        FileChooserUtil.saveFileNamed(
                chooser,
                defaultFilename(),
                new ExportTypeChooser(this, chlz, chls, csv, trace, chlsxSummary, chlsxSession, chlsjSummary, chlsjSession, har));
    }

}
