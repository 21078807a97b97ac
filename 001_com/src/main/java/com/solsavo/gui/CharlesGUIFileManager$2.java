/*
 * Menu action that imports one or more capture files chosen in a file chooser into the session,
 * through the owning file manager. It offers an "All Available" filter built from the extensions
 * of the manager's ten format filters. That filter is listed first and preselected, and each
 * format filter is listed after it so the user can narrow the choice. On approval, all selected
 * files are passed to importFiles together. A failure is logged as a warning through the manager's
 * logger and reported in an error dialog showing only the described exception.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.TextUtils;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CharlesGUIFileManager$2 extends CharlesAction {

    final CharlesGUIFileManager fileManager;

    /**
     * Keeps the file manager that provides the format filters and importFiles; name and blurb are
     * handled by the base action.
     */
    CharlesGUIFileManager$2(CharlesGUIFileManager fileManager, Strings_ name, Strings_ blurb) {
        super(name, blurb);
        this.fileManager = fileManager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = FileChooserUtil.getChooser();

        // Rebuilt on each invocation, so it always reflects the individual filters' current
        // extensions.
        ExtensionFileFilter importAllFilter = new ExtensionFileFilter();
        importAllFilter.addExtensions(fileManager.sessionFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.legacySessionFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.amfFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.traceFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.csvFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.xmlSessionFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.jsonSessionFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.harFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.fiddlerFilter.getExtensions());
        importAllFilter.addExtensions(fileManager.pcapFilter.getExtensions());
        importAllFilter.setDescription("All Available");
        importAllFilter.hideExtensions();

        chooser.addChoosableFileFilter(importAllFilter);
        chooser.addChoosableFileFilter(fileManager.sessionFilter);
        chooser.addChoosableFileFilter(fileManager.legacySessionFilter);
        chooser.addChoosableFileFilter(fileManager.amfFilter);
        chooser.addChoosableFileFilter(fileManager.traceFilter);
        chooser.addChoosableFileFilter(fileManager.csvFilter);
        chooser.addChoosableFileFilter(fileManager.xmlSessionFilter);
        chooser.addChoosableFileFilter(fileManager.jsonSessionFilter);
        chooser.addChoosableFileFilter(fileManager.harFilter);
        chooser.addChoosableFileFilter(fileManager.fiddlerFilter);
        chooser.addChoosableFileFilter(fileManager.pcapFilter);

        chooser.setFileFilter(importAllFilter);
        // Allows several files to be picked so importFiles receives them all at once.
        chooser.setMultiSelectionEnabled(true);

        // Only an approved dialog leads to an import; the active window at the time of the click
        // becomes the dialog's parent.
        if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
            try {
                fileManager.importFiles(chooser.getSelectedFiles());
            } catch (Exception ex) {
                CharlesGUIFileManager.logger.warn("Import Failed", ex);
                ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), TextUtils.describe(ex), "Import Failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
