/*
 * Menu action that lets the user open one or more files of the types held by FileManagerActions
 * and passes them to importFiles. Each run fills the chooser from FileChooserUtil.getChooser with
 * a combined "All Available" filter, followed by each type's own filter, and preselects the
 * combined one. On failure it prints the stack trace and shows an "Open Failed" dialog, in which a
 * fixed sentence precedes the described error. Cancelling the dialog does nothing.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.StringUtils;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class OpenFileAction extends CharlesAction {

    /**
     * Supplies the file types and the import call; it is set once and checked for null in the
     * constructor.
     */
    final FileManagerActions fileManager;

    OpenFileAction(final FileManagerActions fileManager, final Strings_ name, final Strings_ description) {
        super(name, description);

        Objects.requireNonNull(fileManager);

        this.fileManager = fileManager;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final JFileChooser fc = FileChooserUtil.getChooser();

        // The combined filter is the union of all ten types' extensions, labelled "All Available",
        // with hideExtensions called on it.
        final ExtensionFileFilter allFilter = new ExtensionFileFilter();
        allFilter.addExtensions(fileManager.charlesSessionType.getExtensions());
        allFilter.addExtensions(fileManager.legacySessionType.getExtensions());
        allFilter.addExtensions(fileManager.amfType.getExtensions());
        allFilter.addExtensions(fileManager.traceType.getExtensions());
        allFilter.addExtensions(fileManager.jsonType.getExtensions());
        allFilter.addExtensions(fileManager.xmlSessionType.getExtensions());
        allFilter.addExtensions(fileManager.jsonSessionType.getExtensions());
        allFilter.addExtensions(fileManager.harType.getExtensions());
        allFilter.addExtensions(fileManager.sazType.getExtensions());
        allFilter.addExtensions(fileManager.pcapType.getExtensions());
        allFilter.setDescription("All Available");
        allFilter.hideExtensions();

        // The combined filter is listed first, followed by each type in the same order as above.
        fc.addChoosableFileFilter(allFilter);
        fc.addChoosableFileFilter(fileManager.charlesSessionType);
        fc.addChoosableFileFilter(fileManager.legacySessionType);
        fc.addChoosableFileFilter(fileManager.amfType);
        fc.addChoosableFileFilter(fileManager.traceType);
        fc.addChoosableFileFilter(fileManager.jsonType);
        fc.addChoosableFileFilter(fileManager.xmlSessionType);
        fc.addChoosableFileFilter(fileManager.jsonSessionType);
        fc.addChoosableFileFilter(fileManager.harType);
        fc.addChoosableFileFilter(fileManager.sazType);
        fc.addChoosableFileFilter(fileManager.pcapType);
        // Preselecting the combined filter shows every supported file when the dialog opens.
        fc.setFileFilter(allFilter);
        fc.setMultiSelectionEnabled(true);
        // If no window is active this is null, and the dialog opens without an owner.
        final Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (fc.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            try {
                // Any exception from importFiles is caught, so a failed open only produces the
                // dialog below.
                fileManager.importFiles(fc.getSelectedFiles());
            } catch (final Exception ex) {
                ex.printStackTrace();
                // The active window is looked up again, because focus may have changed while
                // opening.
                ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Charles could not open this file due to the following error: " + StringUtils.describe(ex), "Open Failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
